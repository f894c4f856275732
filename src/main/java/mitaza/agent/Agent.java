package mitaza.agent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.instrument.Instrumentation;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The MitaZa agent in the target VM, loaded with
 * <code>-javaagent:&lt;MitaZa's jar&gt;[=port]</code>. It executes the
 * {@link AgentCommand}s that arrive on its port, and sends the BEGIN and END
 * events of the instrumented methods to MitaZa.
 */
public class Agent {

	private static final Logger logger = Logger.getLogger(Agent.class);

	/**
	 * Where the events of the instrumented methods go; set by the
	 * initialization command, <code>null</code> until then.
	 */
	public static Appender appender;

	/**
	 * Starts listening for commands on the port given as the agent's argument,
	 * 4000 when none is given, of localhost only: the commands redefine classes.
	 */
	public static void premain(String args, final Instrumentation inst) throws IOException {
		// A null or empty argument gives port 4000; one that is not a number throws
		// NumberFormatException.
		int port = (args == null || args.length() == 0) ? 4000 : Integer.parseInt(args);
		// Bound to the loopback address with a backlog of 50, so only this machine can connect.
		final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));

		Thread listener = new Thread("MitaZa agent") {
			@Override
			public void run() {
				// One command per connection; a failure to read or execute it is logged and the
				// loop accepts the next connection.
				while (true) {
					try {
						Socket socket = serverSocket.accept();
						try {
							ObjectInputStream stream = new ObjectInputStream(socket.getInputStream());
							((AgentCommand) stream.readObject()).execute(inst);
						} finally {
							socket.close();
						}
					} catch (Throwable e) {
						logger.error("Could not execute an agent command", e);
					}
				}
			}
		};
		// A daemon thread, so the listener never keeps the target VM alive.
		listener.setDaemon(true);
		listener.start();
	}

	/**
	 * The log hook that instrumented methods call: sends a message to the
	 * appender once one is set.
	 * 
	 * @param message
	 *            "BEGIN " or "END " and the method
	 */
	public static void log(String message) {
		// Read once into a local, so the field being set to null between the check and the call
		// cannot cause a NullPointerException.
		Appender current = appender;
		if (current != null) {
			current.doAppend(new LoggingEvent(Agent.class.getName(), logger, Level.INFO, message, null));
		}
	}

}
