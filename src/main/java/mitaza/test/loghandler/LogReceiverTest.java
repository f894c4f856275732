package mitaza.test.loghandler;

import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

import mitaza.graph.GraphElement;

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
        logger.setAdditivity(false);
        logger.addAppender(receiver.connectAppender());

        logger.info("BEGIN Worker.run(int count)");
        logger.info("END Unopened.run");
        Thread otherThread = new Thread() {
            public void run() {
                logger.info("END Worker.run");
            }
        };
        otherThread.start();
        otherThread.join();
        logger.info("Neither BEGIN nor END");
        Thread.sleep(20);
        long beforeEnd = System.currentTimeMillis();
        logger.info("END Worker.run");
        logger.info("BEGIN Last");
        logger.info("END Last");

        List<GraphElement> elements = receiver.waitForElement("Last");
        assertEquals("Wrong number of elements", 2, elements.size());
        GraphElement element = elements.get(elements.get(0).getMessage().equals("Last") ? 1 : 0);
        assertEquals("Message incorrect", "Worker.run", element.getMessage());
        assertEquals("Description incorrect", "Worker.run(int count)", element.getDescription());
        assertTrue("Stack trace incorrect: " + element.getStackTrace(),
                element.getStackTrace().startsWith(LogReceiverTest.class.getName() + ".testBeginAndEndBecomeElement("));
        assertTrue("Closed by another thread's END", element.getEnd() >= beforeEnd);
        logger.removeAllAppenders();
    }
}
