package mitaza.exceptions;

/**
 * Base of the exceptions that MitaZa throws when an operation fails.
 */
public class MitaZaException extends Exception {

	/**
	 * Keeps the cause, so the failure behind this exception stays in its stack trace.
	 */
	public MitaZaException(String message, Throwable cause) {
		super(message, cause);
	}

}
