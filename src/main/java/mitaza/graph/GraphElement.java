package mitaza.graph;

/**
 * A single element of displayable data in the graph model
 */
public interface GraphElement {
	/**
	 * Identifier for this message.
	 */
	public String getMessage();

	/**
	 * Looking at the beginning and end point, a description of the work being
	 * done
	 */
	public String getDescription();

	/**
	 * Stack trace from where this event originated
	 */
	public String getStackTrace();

	/**
	 * Time of when this element was started
	 */
	public long getBeginning();

	/**
	 * Time of when this element had ended
	 */
	public long getEnd();
}
