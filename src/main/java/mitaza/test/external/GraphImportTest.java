package mitaza.test.external;

import java.io.File;

import junit.framework.TestCase;

import mitaza.external.GraphImporter;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;

/**
 * Tests importing of graph data from various input files
 */
public class GraphImportTest extends TestCase {
    /**
     * Tests an empty graph without any elements. 
     */
    public void testGraphImportNoElements() throws Exception {
        File file = new File("test/GraphImportTest_NoElements.xml");
        
        GraphModel model = new GraphModel();
        GraphImporter importer = new GraphImporter(model);
        importer.importFromFile(file);
        
        assertEquals("Wrong number of elements in loaded model", 0, model.getElements().size());
    }

    /**
     * Tests a graph with one element. This element is correctly imported as a graph call.
     */
    public void testGraphImportOneElement() throws Exception {
        File file = new File("test/GraphImportTest_OneElement.xml");
        
        GraphModel model = new GraphModel();
        GraphImporter importer = new GraphImporter(model);
        importer.importFromFile(file);
        
        assertEquals("Wrong number of elements in the list", 1, model.getElements().size());
        assertGraphElement((GraphElement) model.getElements().iterator().next(), "Message1", "Description1",
                "StackTrace1", 10, 20);
    }
    
    /**
     * Tests correct handling of an element with missing information. This element is imported and stored in the 
     * model
     */
    public void testGraphExportElementMissingInformation() throws Exception {
        File file = new File("test/GraphImportTest_ElementMissingInformation.xml");

        GraphModel model = new GraphModel();
        GraphImporter importer = new GraphImporter(model);
        importer.importFromFile(file);
        
        assertEquals("Wrong number of elements in the list", 1, model.getElements().size());
        assertGraphElement((GraphElement) model.getElements().iterator().next(), null, "", null, 0, 0);
    }
    
    /**
     * Tests if more than one element can be imported.
     */
    public void testGraphImportMoreElements() throws Exception {
        File file = new File("test/GraphImportTest_MoreElements.xml");

        GraphModel model = new GraphModel();
        GraphImporter importer = new GraphImporter(model);
        importer.importFromFile(file);
        
        assertEquals("Wrong number of elements in the list", 5, model.getElements().size());
    }
    
    /**
     * Asserts the correctness of a graph element
     * @param element The element
     * @param message The message
     * @param description The description
     * @param stackTrace The stack trace
     * @param beginning The beginning
     * @param end The end
     */
    private void assertGraphElement(GraphElement element, String message, String description, String stackTrace,
                long beginning, long end) {
        assertEquals("Description incorrect", description, element.getDescription());
        assertEquals("Message incorrect", message, element.getMessage());
        assertEquals("Stack trace incorrect", stackTrace, element.getStackTrace());
        assertEquals("Begin time incorrect", beginning, element.getBeginning());
        assertEquals("End time incorrect", end, element.getEnd());
    }
}
