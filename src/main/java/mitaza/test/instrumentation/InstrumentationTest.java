package mitaza.test.instrumentation;

import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Bundles together the two test classes {@link JarFileClassDefinitionTest} and {@link DirectoryFileClassDefinitionTest}
 */
public class InstrumentationTest extends TestCase {
    /**
     * Runs the two test cases
     * @return A new test suite
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        // Adds four suites: the two definition tests plus AgentTest and SettingsTest.
        suite.addTestSuite(JarFileClassDefinitionTest.class);
        suite.addTestSuite(DirectoryFileClassDefinitionTest.class);
        suite.addTestSuite(AgentTest.class);
        suite.addTestSuite(SettingsTest.class);
        return suite;
    }
}
