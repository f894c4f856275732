package mitaza.test.loghandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.helpers.SystemProperties;
import mitaza.loghandler.LogReceiver;
import mitaza.loghandler.MonsterAppender;

/**
 * A log receiver listening on a free port, which becomes the log port of the <tt>SystemProperties</tt>, and the
 * model that it fills.
 */
public class LogReceiverFixture {
    /** The model that the receiver fills */
    private final GraphModel model = new GraphModel();
    /** The port that the receiver listens on */
    private final int port;

    /**
     * Starts the receiver
     */
    public LogReceiverFixture() throws IOException {
        // The port is stored in SystemProperties as well, so tests can read it back from there to
        // reach the receiver directly.
        port = freePort();
        SystemProperties.getInstance().setPortNumber(port);
        new LogReceiver(model).start();
    }

    /**
     * Returns a port that nothing listens on
     */
    public static int freePort() throws IOException {
        // Port 0 lets the system pick any free port. The socket is closed again so the receiver
        // can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int freePort = socket.getLocalPort();
        socket.close();
        return freePort;
    }

    /**
     * Creates an appender connected to the receiver
     */
    public MonsterAppender connectAppender() {
        MonsterAppender appender = new MonsterAppender();
        appender.setRemoteHost("localhost");
        appender.setPort(port);
        appender.activateOptions();
        return appender;
    }

    /**
     * Waits up to ten seconds for an element with the given message to arrive in the model
     * @param message The message of the element
     * @return The elements of the model, in its order
     */
    public List<GraphElement> waitForElement(String message) throws Exception {
        // 200 tries of 50 ms give the ten seconds. The model is checked before each sleep, so an
        // element that is already there returns at once.
        for (int i = 0; i < 200; i++) {
            List<GraphElement> elements = getElements();
            for (GraphElement element : elements) {
                // The message must not be null. An element without a message is simply skipped.
                if (message.equals(element.getMessage())) {
                    return elements;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No element " + message + " arrived");
    }

    /**
     * Copies the elements of the model on the Swing thread, which changes it
     */
    private List<GraphElement> getElements() throws InterruptedException, InvocationTargetException {
        // invokeAndWait blocks until the copy is made. It must not be called from the Swing thread
        // itself.
        final List<GraphElement> elements = new ArrayList<GraphElement>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                elements.addAll(model.getElements());
            }
        });
        return elements;
    }
}
