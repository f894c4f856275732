package mitaza.test.instrumentation;

import java.util.Collection;

import junit.framework.TestCase;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.impl.DirectoryFileClassDefinition;

/**
 * Tests loading of classes from a class directory. The class tests both the correctness of the search method of 
 * <tt>DirectoryFileClassDefinition</tt> and the correctness of the extraction process. 
 */
public class DirectoryFileClassDefinitionTest extends TestCase {
    /** The test directory */
    public static final String DIRECTORY = "release/test/classes";
    
    /** The non-existent directory */
    public static final String FAKEDIRECTORY = "release/XYZ";
    
    /** The class file whose contents the loaded class is compared to */
    public static final String INSPECTEDCLASS = "release/test/misc/ClassToInspect.class";
    
    /**
     * Tests loading of an existing directory and make sure that some data is in the resulting data struture
     */
    public void testLoadDirectory() {
        // These paths are relative to the working directory, so the tests must run from the
        // directory that contains release.
        assertTrue("No classes could be loaded", DirectoryFileClassDefinition.analyzeDirectory(DIRECTORY).size() > 0);
    }

    /**
     * Tests loading of a non-existing directory. It is not permitted to throw an exception. Instead, the data 
     * structure should be empty.
     */
    public void testLoadFailsWithWrongDirectoryName() {
        assertEquals("No classes should be loaded", 0, DirectoryFileClassDefinition.analyzeDirectory(FAKEDIRECTORY).
                    size());
    }
    
    /**
     * Tests the correct identification of the {@link ClassToInspect} and the correct parsing of the data from this 
     * class.
     */
    public void testInspectClass() {
        Collection<ClassDefinition> classes =  DirectoryFileClassDefinition.analyzeDirectory(DIRECTORY);
        ClassDefinition classToInspect = null;
        // If the name occurs more than once, the last match is the one checked.
        for (ClassDefinition definition : classes) {
            if (definition.getFullName().equals("mitaza.test.instrumentation.ClassToInspect")) {
                classToInspect = definition;
            }
        }
        assertNotNull("Did not find ClassToInspect", classToInspect);
        assertEquals("Wrong package name", "mitaza.test.instrumentation", classToInspect.
                    getPackageName());
        assertEquals("Wrong short class name", "ClassToInspect", classToInspect.getShortName());
        // This compares against the same stored class file as the JAR test, so the directory and
        // the JAR must hold identical bytes for this class.
        assertTrue("Wrong contents", new FileToBytesComparator(INSPECTEDCLASS).compareToArray(
                    classToInspect.getBytes()));
    }
}
