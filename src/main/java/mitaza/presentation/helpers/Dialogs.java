package mitaza.presentation.helpers;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows the dialogs of the windows: errors and questions.
 */
public class Dialogs {

	private static final Dialogs INSTANCE = new Dialogs();

	public static Dialogs getInstance() {
		return INSTANCE;
	}

	/**
	 * Shows an error with the message of the exception that caused it.
	 */
	public void showError(Component parent, String message, Exception exception) {
		// The exception's message goes on its own line; an exception without one shows "null".
		JOptionPane.showMessageDialog(parent, message + "\n" + exception.getMessage(), "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Asks a question with two answers.
	 * 
	 * @return <code>true</code> if the answer is yes
	 */
	public boolean showYesNo(Component parent, String message, String title, String yesText, String noText) {
		// yesText is option 0, the value of YES_OPTION; no is the default, and closing the dialog
		// also gives false.
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, new Object[] { yesText, noText }, noText) == JOptionPane.YES_OPTION;
	}

}
