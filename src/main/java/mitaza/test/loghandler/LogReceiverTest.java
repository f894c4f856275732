package mitaza.test.loghandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

import mitaza.graph.GraphElement;
import mitaza.helpers.SystemProperties;

/**
 * Tests that the log receiver turns the BEGIN and END events that a <tt>MonsterAppender</tt> sends into elements
 * of the model.
 */
public class LogReceiverTest extends TestCase {

    /**
     * A BEGIN event and the next END event of its name from the same thread become one element; an END event
     * without its BEGIN, or from another thread, and other events add none.
     */
    public void testBeginAndEndBecomeElement() throws Exception {
        LogReceiverFixture receiver = new LogReceiverFixture();
        final Logger logger = Logger.getLogger("mitaza.test.loghandler.LogReceiverTest");
        // Without this the events would also reach the root logger's appenders.
        logger.setAdditivity(false);
        logger.addAppender(receiver.connectAppender());

        // The element's message is the name before the parenthesis. Its description is the whole
        // text.
        logger.info("BEGIN Worker.run(int count)");
        logger.info("END Unopened.run");
        Thread otherThread = new Thread() {
            public void run() {
                logger.info("END Worker.run");
            }
        };
        // The join makes this END go out before the timestamp is taken below.
        otherThread.start();
        otherThread.join();
        logger.info("Neither BEGIN nor END");
        // The clock moves on here, so an element closed by the other thread's END would end before
        // beforeEnd.
        Thread.sleep(20);
        long beforeEnd = System.currentTimeMillis();
        logger.info("END Worker.run");
        logger.info("BEGIN Last");
        logger.info("END Last");

        // Last is logged last, so the test waits for it.
        List<GraphElement> elements = receiver.waitForElement("Last");
        // The two elements are Worker.run and Last.
        assertEquals("Wrong number of elements", 2, elements.size());
        // The model's order is not fixed, so this takes whichever element is not Last.
        GraphElement element = elements.get(elements.get(0).getMessage().equals("Last") ? 1 : 0);
        assertEquals("Message incorrect", "Worker.run", element.getMessage());
        assertEquals("Description incorrect", "Worker.run(int count)", element.getDescription());
        assertTrue("Stack trace incorrect: " + element.getStackTrace(),
                element.getStackTrace().startsWith(LogReceiverTest.class.getName() + ".testBeginAndEndBecomeElement("));
        assertTrue("Closed by another thread's END", element.getEnd() >= beforeEnd);
        // Loggers are shared by name, so the appender would otherwise outlive this test.
        logger.removeAllAppenders();
    }

    /**
     * Of what arrives on the log port only log events are read: an object of another class is not made.
     */
    public void testOnlyLogEventsAreRead() throws Exception {
        LogReceiverFixture receiver = new LogReceiverFixture();
        // This writes straight to the port without an appender, sending an object that is no log
        // event.
        ObjectOutputStream stream = new ObjectOutputStream(new Socket("localhost",
                SystemProperties.getInstance().getPortNumber()).getOutputStream());
        stream.writeObject(new Counted());
        stream.close();

        Logger logger = Logger.getLogger("mitaza.test.loghandler.LogReceiverTest.other");
        logger.setAdditivity(false);
        logger.addAppender(receiver.connectAppender());
        logger.info("BEGIN After");
        logger.info("END After");
        receiver.waitForElement("After");
        // The receiver runs in this JVM, so the static counter would show any Counted it
        // deserialised.
        assertEquals("An object that is no log event was read", 0, Counted.read);
        logger.removeAllAppenders();
    }

    /**
     * An object that counts how often an object of its class is read
     */
    public static class Counted implements Serializable {
        /** How often an object of this class was read */
        static int read;

        /**
         * Serialization calls this hook each time an object is read.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            read++;
        }
    }
}
