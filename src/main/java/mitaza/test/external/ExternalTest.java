package mitaza.test.external;

import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Bundles together all test classes built to test the import and export of graph data.
 */
public class ExternalTest extends TestCase {
    /**
     * Runs a number of tests in one test suite.
     * @return A new test suite
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        // Each class is added whole, so every test method in it runs, export tests first.
        suite.addTestSuite(GraphExportTest.class);
        suite.addTestSuite(GraphImportTest.class);
        return suite;
    }
}
