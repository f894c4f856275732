package mitaza.test.external;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

import junit.framework.TestCase;

import mitaza.external.GraphExporter;
import mitaza.external.GraphImporter;
import mitaza.external.exceptions.ExternalException;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.helpers.MockFactory;

/**
 * Tests importing of graph data from various input files
 */
public class GraphImportTest extends TestCase {
    /**
     * Tests an empty graph without any elements. 
     */
    public void testGraphImportNoElements() throws Exception {
        // Input fixtures are read from test/, relative to the working directory, while generated
        // files go to test/output.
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
        assertGraphElement(model.getElements().iterator().next(), "Message1", "Description1",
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
        // The absent message and stack trace come back as null, while the description comes back
        // as an empty string.
        assertGraphElement(model.getElements().iterator().next(), null, "", null, 0, 0);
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
     * Tests that a graph exported by the <tt>GraphExporter</tt> is imported again with the same elements.
     */
    public void testGraphImportOfExportedGraph() throws Exception {
        File file = new File("test/output/GraphImportTest_Exported.xml");

        GraphModel exported = new GraphModel();
        exported.putElement(MockFactory.createGraphElement("Message1", "Description1", "StackTrace1", 10, 20));
        exported.putElement(MockFactory.createGraphElement(null, "Description2", null, 15, 30));
        // Exports and then re-imports through a file, so the importer must accept exactly what the
        // exporter writes.
        new GraphExporter(exported).exportToFile(file);

        GraphModel model = new GraphModel();
        GraphImporter importer = new GraphImporter(model);
        importer.importFromFile(file);

        assertEquals("Wrong number of elements in the list", 2, model.getElements().size());
        // These checks assume getElements iterates in the order the elements were put.
        Iterator<GraphElement> elements = model.getElements().iterator();
        assertGraphElement(elements.next(), "Message1", "Description1", "StackTrace1", 10, 20);
        assertGraphElement(elements.next(), null, "Description2", null, 15, 30);
    }

    /**
     * Tests that a file that holds no graph is refused, and that an external entity in a graph is not resolved.
     */
    public void testGraphImportOfOtherFiles() throws Exception {
        File file = new File("test/output/GraphImportTest_Other.xml");
        // A well-formed XML file with a different root element must be rejected with
        // ExternalException.
        writeFile(file, "<notagraph/>");
        try {
            new GraphImporter(new GraphModel()).importFromFile(file);
            fail("A file without a graph was imported");
        } catch (ExternalException e) {
            // expected
        }

        File secret = new File("test/output/GraphImportTest_Secret.txt");
        // If the entity below were resolved, the element's description would read secret; the test
        // expects it to stay empty instead.
        writeFile(secret, "secret");
        // toURI gives an absolute file URI, so the entity points at the file regardless of the
        // working directory.
        writeFile(file, "<!DOCTYPE graphelements [<!ENTITY secret SYSTEM \"" + secret.toURI() + "\">]>"
                + "<graphelements><graphelement startTime=\"1\" endTime=\"2\"><name>&secret;</name>"
                + "</graphelement></graphelements>");
        GraphModel model = new GraphModel();
        new GraphImporter(model).importFromFile(file);
        assertEquals("External entity was resolved", "", model.getElements().iterator().next().getDescription());
    }

    /**
     * Writes a text to a file
     */
    private void writeFile(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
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
        // The description is checked first, so a swapped field shows up there.
        assertEquals("Description incorrect", description, element.getDescription());
        assertEquals("Message incorrect", message, element.getMessage());
        assertEquals("Stack trace incorrect", stackTrace, element.getStackTrace());
        assertEquals("Begin time incorrect", beginning, element.getBeginning());
        assertEquals("End time incorrect", end, element.getEnd());
    }
}
