package mitaza.helpers;

import mitaza.external.GraphImporter;
import mitaza.graph.GraphElement;

/**
 * Creates graph elements with given values, for the tests and the documentation screenshots.
 */
public class MockFactory {

	/**
	 * Creates a graph element that holds the given values.
	 */
	public static GraphElement createGraphElement(String message, String description, String stackTrace,
			long beginning, long end) {
		// Built the same way as the log receiver builds its elements, so these match received
		// ones.
		return GraphImporter.createGraphElement(message, description, stackTrace, beginning, end);
	}

}
