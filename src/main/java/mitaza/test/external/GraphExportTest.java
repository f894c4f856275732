package mitaza.test.external;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import junit.framework.TestCase;

import mitaza.external.GraphExporter;
import mitaza.graph.GraphModel;
import mitaza.helpers.MockFactory;
import mitaza.schemas.graph.GraphElementType;
import mitaza.schemas.graph.Graphelements;

/**
 * Tests the <tt>GraphExporter</tt> class under all possible circumstances.
 */
public class GraphExportTest extends TestCase {
    /**
     * Tests an empty graph without any elements.
     */
    public void testGraphExportNoElements() throws Exception {
        // The file is read back with JAXB rather than with the importer, so this checks the
        // written XML directly.
        File file = new File("test/output/GraphExportTest_NoElements.xml");
        
        GraphModel model = new GraphModel();
        GraphExporter exporter = new GraphExporter(model);
        exporter.exportToFile(file);
        
        Graphelements elements = loadFromFile(file);
        
        assertEquals("Wrong number of elements in the list", 0, elements.getGraphelement().size());
    }

    /**
     * Tests a graph with one element. This element is correctly exported as a graph call
     */
    public void testGraphExportOneElement() throws Exception {
        File file = new File("test/output/GraphExportTest_OneElement.xml");
        
        GraphModel model = new GraphModel();
        model.putElement(MockFactory.createGraphElement("Message1", "Description1", "StackTrace1", 10, 20));
        GraphExporter exporter = new GraphExporter(model);
        exporter.exportToFile(file);
        
        Graphelements elements = loadFromFile(file);
        
        assertEquals("Wrong number of elements in the list", 1, elements.getGraphelement().size());
        assertGraphElementType(elements.getGraphelement().get(0), "Message1", "Description1", 
                "StackTrace1", 10, 20);
    }
    
    
    /**
     * Tests correct handling of an element with missing information. This element is exported and loaded again
     */
    public void testGraphExportElementMissingInformation() throws Exception {
        File file = new File("test/output/GraphExportTest_ElementMissingInformation.xml");
        
        GraphModel model = new GraphModel();
        // A null message, a null stack trace and an empty description must survive the round trip
        // unchanged; the empty string must not turn into null.
        model.putElement(MockFactory.createGraphElement(null, "", null, 0, 0));
        GraphExporter exporter = new GraphExporter(model);
        exporter.exportToFile(file);
        
        Graphelements elements = loadFromFile(file);
        
        assertEquals("Wrong number of elements in the list", 1, elements.getGraphelement().size());

        assertGraphElementType(elements.getGraphelement().get(0), 
                null, "", null, 0, 0);
    }
    
    /**
     * Tests if more than one element can be exported.
     */
    public void testGraphExportMoreElements() throws Exception {
        File file = new File("test/output/GraphExportTest_MoreElements.xml");
        
        GraphModel model = new GraphModel();
        // Only the count is checked below, so neither the order nor the values of these elements
        // are verified.
        model.putElement(MockFactory.createGraphElement("Message1", "Description1", "StackTrace1", 10, 20));
        model.putElement(MockFactory.createGraphElement("Message2", "Description2", "StackTrace2", 20, 340));
        model.putElement(MockFactory.createGraphElement("Message3", "Description3", "StackTrace3", 30, 10));
        model.putElement(MockFactory.createGraphElement("Message4", "Description4", "StackTrace4", 40, 202));
        model.putElement(MockFactory.createGraphElement("Message5", "Description5", "StackTrace5", 1000, 2560));
        GraphExporter exporter = new GraphExporter(model);
        exporter.exportToFile(file);
        
        Graphelements elements = loadFromFile(file);
        
        assertEquals("Wrong number of elements in the list", 5, elements.getGraphelement().size());
    }
    
    /**
     * Assert that the values on a graph element equal a number of specified values
     * @param type The graph element
     * @param message The expected message
     * @param description The expected description
     * @param stackTrace The expected stack trace
     * @param beginning The expected beginning
     * @param end The expected end
     */
    private void assertGraphElementType(GraphElementType type, String message, String description, String stackTrace,
                long beginning, long end) {
        assertEquals("Message is not correct", message, type.getMessage());
        // The element's description is stored in the schema's name field.
        assertEquals("Description is not correct", description, type.getName());
        assertEquals("Stack trace is not correct", stackTrace, type.getStackTrace());
        // A missing start or end time makes this throw instead of reporting a failed assertion.
        assertEquals("Begin time is not correct", beginning, type.getStartTime().longValue());
        assertEquals("End time is not correct", end, type.getEndTime().longValue());
    }
    
    /**
     * Load a specific file
     * @param file The file
     * @return The loaded elements
     */
    private Graphelements loadFromFile(File file) throws Exception {
        // The context is built from the generated classes in the schema package.
        JAXBContext instance = JAXBContext.newInstance("mitaza.schemas.graph");
        Unmarshaller unmarshaller = instance.createUnmarshaller();
        FileInputStream stream = new FileInputStream(file);
        try {
            return (Graphelements) unmarshaller.unmarshal(stream);
        } finally {
            // Runs even when unmarshalling fails, so the file is not left open.
            stream.close();
        }
    }
}
