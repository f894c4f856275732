package mitaza.loghandler;

import org.apache.log4j.net.SocketAppender;

/**
 * Sends log events to the MitaZa window's log receiver, along with where
 * each event was logged.
 */
public class MonsterAppender extends SocketAppender {

	public MonsterAppender() {
		// Location info travels with every event; the receiver uses it as the element's stack
		// trace.
		setLocationInfo(true);
	}

}
