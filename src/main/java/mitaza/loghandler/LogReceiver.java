package mitaza.loghandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketNode;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootLogger;

import mitaza.external.GraphImporter;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.helpers.SystemProperties;

/**
 * Receives the log events that {@link MonsterAppender}s send to the log port,
 * and puts an element into the graph model for every BEGIN event that the
 * next END event of the same name from the same thread closes.
 */
public class LogReceiver extends AppenderSkeleton {

	private static final Logger logger = Logger.getLogger(LogReceiver.class);

	private static final String BEGIN = "BEGIN ";
	private static final String END = "END ";

	private final GraphModel model;

	/**
	 * The open BEGIN events by thread and name, the latest first.
	 */
	private final Map<String, LinkedList<LoggingEvent>> openEvents = new HashMap<String, LinkedList<LoggingEvent>>();

	public LogReceiver(GraphModel model) {
		this.model = model;
	}

	/**
	 * Listens on the port of the {@link SystemProperties}, reading the events
	 * of each connection in a thread of its own.
	 * 
	 * @throws IOException
	 *             if the port cannot be listened on
	 */
	public void start() throws IOException {
		final ServerSocket serverSocket = new ServerSocket(SystemProperties.getInstance().getPortNumber());
		final Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.ALL));
		hierarchy.getRootLogger().addAppender(this);

		Thread listener = new Thread("MitaZa log receiver") {
			@Override
			public void run() {
				while (true) {
					try {
						new Thread(new SocketNode(serverSocket.accept(), hierarchy)).start();
					} catch (IOException e) {
						logger.error("Could not accept a log connection", e);
					}
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
	}

	@Override
	protected void append(LoggingEvent event) {
		String text = event.getRenderedMessage();
		if (text == null) {
			return;
		}
		if (text.startsWith(BEGIN)) {
			String description = text.substring(BEGIN.length());
			int parameters = description.indexOf('(');
			String name = (parameters == -1) ? description : description.substring(0, parameters);
			String key = event.getThreadName() + ' ' + name;
			if (!openEvents.containsKey(key)) {
				openEvents.put(key, new LinkedList<LoggingEvent>());
			}
			openEvents.get(key).addFirst(event);
		} else if (text.startsWith(END)) {
			String name = text.substring(END.length());
			LinkedList<LoggingEvent> open = openEvents.get(event.getThreadName() + ' ' + name);
			if (open != null && !open.isEmpty()) {
				LoggingEvent begin = open.removeFirst();
				final GraphElement element = GraphImporter.createGraphElement(name, begin.getRenderedMessage()
						.substring(BEGIN.length()), begin.getLocationInformation().fullInfo, begin.getTimeStamp(),
						event.getTimeStamp());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						model.putElement(element);
					}
				});
			}
		}
	}

	public boolean requiresLayout() {
		return false;
	}

	public void close() {
		closed = true;
	}

}
