package mitaza.test.instrumentation;

import java.util.Collection;

import junit.framework.TestCase;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.impl.JarFileClassDefinition;

/**
 * Tests loading of classes from a JAR file. The class tests both the correctness of the search method of 
 * <tt>JarFileClassDefinition</tt> and the correctness of the extraction process. 
 */
public class JarFileClassDefinitionTest extends TestCase {
    /** The test JAR file */
    public static final String JARFILE = "release/mitaza-test.jar";
    /** The non-existent JAR file */
    public static final String FAKEFILE = "release/XYZ.jar";
    /** The class file whose contents the loaded class is compared to */
    public static final String INSPECTEDCLASS = "release/test/misc/ClassToInspect.class";
    
    /**
     * Tests loading of an existing JAR file and make sure that some data is in the resulting data struture
     */
    public void testLoadJarFile() {
        // These paths are relative to the working directory.
        assertTrue("No loaded classes", JarFileClassDefinition.analyzeJarFile(JARFILE).size() > 0);
    }

    /**
     * Tests loading of a non-existing JAR file. It is not permitted to throw an exception. Instead, the data structure 
     * should be empty.
     */
    public void testLoadFailsWithWrongFileName() {
        assertEquals("No classes should be loaded", 0, JarFileClassDefinition.analyzeJarFile(FAKEFILE).size());
    }
    
    /**
     * Tests the correct identification of the {@link ClassToInspect} and the correct parsing of the data from this 
     * class.
     */
    public void testInspectClass() {
        Collection<ClassDefinition> classes =  JarFileClassDefinition.analyzeJarFile(JARFILE);
        ClassDefinition classToInspect = null;
        // If the JAR holds more than one class with this name, the last one is checked.
        for (ClassDefinition definition : classes) {
            if (definition.getFullName().equals("mitaza.test.instrumentation.ClassToInspect")) {
                classToInspect = definition;
            }
        }
        assertNotNull("Did not find ClassToInspect", classToInspect);
        assertEquals("Wrong package name", "mitaza.test.instrumentation", classToInspect.
                    getPackageName());
        assertEquals("Wrong short class name", "ClassToInspect", classToInspect.getShortName());
        // The class read from the JAR must match the stored class file byte for byte, so
        // rebuilding one without the other fails this check.
        assertTrue("Wrong contents", new FileToBytesComparator(INSPECTEDCLASS).compareToArray(classToInspect.
                    getBytes()));
    }
}
