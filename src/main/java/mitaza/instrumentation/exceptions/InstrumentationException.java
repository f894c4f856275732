/*
 * Exception for instrumentation failures, carrying a message and its underlying cause.
 */
package mitaza.instrumentation.exceptions;

import mitaza.exceptions.MitaZaException;

public class InstrumentationException extends MitaZaException
{
    public InstrumentationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
