package mitaza.loghandler;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.spi.ThrowableInformation;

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

	/**
	 * The trailing spaces belong to the prefixes and are cut off with them, leaving the method.
	 */
	private static final String BEGIN = "BEGIN ";
	private static final String END = "END ";

	/**
	 * The classes of a serialized log event: a log event, where it was logged,
	 * its throwable's lines and its mapped diagnostic context.
	 */
	private static final Set<String> EVENT_CLASSES = new HashSet<String>(Arrays.asList(LoggingEvent.class.getName(),
			LocationInfo.class.getName(), ThrowableInformation.class.getName(), String[].class.getName(),
			Hashtable.class.getName()));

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
		// Unlike the agent's port, this one listens on every address of the machine.
		final ServerSocket serverSocket = new ServerSocket(SystemProperties.getInstance().getPortNumber());
		// A hierarchy of its own with a root at level ALL, so every received event reaches this
		// appender whatever MitaZa's own log configuration is.
		final Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.ALL));
		hierarchy.getRootLogger().addAppender(this);

		Thread listener = new Thread("MitaZa log receiver") {
			@Override
			public void run() {
				while (true) {
					try {
						// Each connection gets its own thread, so a slow sender does not hold back
						// the others; a failed accept is logged and listening goes on.
						final Socket socket = serverSocket.accept();
						new Thread() {
							@Override
							public void run() {
								readEvents(socket, hierarchy);
							}
						}.start();
					} catch (IOException e) {
						logger.error("Could not accept a log connection", e);
					}
				}
			}
		};
		// A daemon thread, so it never keeps MitaZa running.
		listener.setDaemon(true);
		listener.start();
	}

	/**
	 * Hands the log events of one connection to the hierarchy until it closes;
	 * a class that no log event holds is not read.
	 */
	private void readEvents(Socket socket, Hierarchy hierarchy) {
		try {
			ObjectInputStream stream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream())) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass description) throws IOException,
						ClassNotFoundException {
					// Any class outside those of a log event is refused before it is loaded; the
					// read then fails and the connection is closed.
					if (!EVENT_CLASSES.contains(description.getName())) {
						throw new InvalidClassException(description.getName(), "not part of a log event");
					}
					return super.resolveClass(description);
				}
			};
			// Ends only by an exception: EOFException when the sender closes, anything else is
			// logged as an error.
			while (true) {
				LoggingEvent event = (LoggingEvent) stream.readObject();
				// Passing the event through the logger of its own name brings it to this appender
				// on the root, in append.
				hierarchy.getLogger(event.getLoggerName()).callAppenders(event);
			}
		} catch (EOFException e) {
			logger.debug("Log connection closed: " + socket);
		} catch (Exception e) {
			logger.error("Could not read the log events of " + socket, e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				logger.error("Could not close " + socket, e);
			}
		}
	}

	@Override
	protected void append(LoggingEvent event) {
		// AppenderSkeleton calls this under its lock, so the connection threads never use
		// openEvents at the same time.
		String text = event.getRenderedMessage();
		if (text == null) {
			return;
		}
		if (text.startsWith(BEGIN)) {
			String description = text.substring(BEGIN.length());
			// The name stops at the parameter list, e.g. "a.B.m(int)" gives "a.B.m", the same text
			// its END message carries.
			int parameters = description.indexOf('(');
			String name = (parameters == -1) ? description : description.substring(0, parameters);
			// Thread and name together, so calls in different threads never close each other.
			String key = event.getThreadName() + ' ' + name;
			if (!openEvents.containsKey(key)) {
				openEvents.put(key, new LinkedList<LoggingEvent>());
			}
			// Latest first: the END of a recursive call closes the innermost open BEGIN.
			openEvents.get(key).addFirst(event);
		} else if (text.startsWith(END)) {
			String name = text.substring(END.length());
			LinkedList<LoggingEvent> open = openEvents.get(event.getThreadName() + ' ' + name);
			// An END with no open BEGIN under its key is dropped.
			if (open != null && !open.isEmpty()) {
				LoggingEvent begin = open.removeFirst();
				// Message is the name, description the BEGIN text without its prefix, stack trace
				// the BEGIN's location; times are both events' timestamps.
				final GraphElement element = GraphImporter.createGraphElement(name, begin.getRenderedMessage()
						.substring(BEGIN.length()), begin.getLocationInformation().fullInfo, begin.getTimeStamp(),
						event.getTimeStamp());
				// The model is changed on the event dispatch thread, where the timer's window
				// updates also run.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						model.putElement(element);
					}
				});
			}
		}
	}

	/**
	 * Events arrive as objects, not as formatted text.
	 */
	public boolean requiresLayout() {
		return false;
	}

	public void close() {
		// Once closed, doAppend refuses events, so no more elements are made.
		closed = true;
	}

}
