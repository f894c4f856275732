package mitaza.test.external;

import mitaza.graph.GraphElement;

/**
 * A mock implementation of a graph element
 */
class GraphExportTestClosure implements GraphElement {
    /** The message of this mock element */
    final String message;
    /** The description of this mock element */
    final String description;
    /** The stack trace of this mock element */
    final String stackTrace;
    /** The beginning of this mock element */
    final long beginning;
    /** The end of this mock element */
    final long end;
    /** The owner of this mock element */
    final GraphExportTest owner;
    
    /**
     * Holds fixed values so a test can hand the exporter an element with exactly known contents;
     * any string may be null and the times are not checked against each other.
     */
    GraphExportTestClosure(GraphExportTest owner, String message, String description, String stackTrace,
                long beginning, long end) {
        this.owner = owner;
        this.message = message;
        this.description = description;
        this.stackTrace = stackTrace;
        this.beginning = beginning;
        this.end = end;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public long getBeginning() {
        return beginning;
    }

    public long getEnd() {
        return end;
    }
}
