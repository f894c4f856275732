package mitaza.test;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import mitaza.test.external.ExternalTest;
import mitaza.test.instrumentation.InstrumentationTest;
import mitaza.test.loghandler.LogReceiverTest;
import mitaza.test.presentation.GraphAreaTest;

/**
 * Collects the test suites of the external, instrumentation, log handler and presentation packages into a single
 * {@link TestSuite}.
 */
public class MitaZaTest extends TestCase {
    /**
     * Runs all given tests.
     */
    public static void main(String[] args) {
        TestRunner runner = new TestRunner();
        // Runs the combined suite with text output; the arguments are ignored.
        runner.doRun(suite());
    }
    /**
     * Runs all given tests in one test suite.
     * @return A new test suite
     */
    public static TestSuite suite() {
        TestSuite suite = new TestSuite();
        // The external and instrumentation packages supply nested suites, while the other two are
        // added as classes so each of their test methods runs.
        suite.addTest(ExternalTest.suite());
        suite.addTest(InstrumentationTest.suite());
        suite.addTestSuite(LogReceiverTest.class);
        suite.addTestSuite(GraphAreaTest.class);
        return suite;
    }
}
