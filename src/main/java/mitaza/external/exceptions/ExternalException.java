package mitaza.external.exceptions;

import mitaza.exceptions.MitaZaException;

/**
 * Generic {@link Exception} thrown when an external failure occurs.
 * 
 */
public class ExternalException extends MitaZaException {

	/**
	 * The cause is kept so the underlying JAXB, IO or SAX failure stays in the stack trace.
	 */
	public ExternalException(String message, Throwable cause) {
		super(message, cause);
	}

}
