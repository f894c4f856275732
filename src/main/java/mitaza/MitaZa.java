package mitaza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import mitaza.graph.GraphModel;
import mitaza.helpers.SystemProperties;
import mitaza.loghandler.LogReceiver;
import mitaza.presentation.overview.MonsterGUI;

/**
 * Starts MitaZa: the window, the log receiver on the log port and, while
 * Update is on, the window's refresh about once a second.
 */
public class MitaZa {

	public static void main(String[] args) throws IOException {
		// Exactly two arguments are required, the instrument path and the log port; anything else
		// exits with status 1.
		if (args.length != 2) {
			System.err.println("Usage: java -jar mitaza.jar <instrument path> <log port>");
			System.exit(1);
		}
		SystemProperties.getInstance().setInstrumentPath(args[0]);
		// A port that is not a number throws NumberFormatException here, before any window is
		// shown.
		SystemProperties.getInstance().setPortNumber(Integer.parseInt(args[1]));

		GraphModel model = new GraphModel();
		final MonsterGUI gui = new MonsterGUI(model);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				gui.createAndShowGUI();
			}
		});
		new LogReceiver(model).start();

		// The Swing timer fires on the event dispatch thread, so update runs there; a frozen
		// window keeps what it shows.
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!gui.isFrozen()) {
					gui.update();
				}
			}
		}).start();
	}

}
