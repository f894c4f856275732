package mitaza.documentation;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

import junit.extensions.jfcunit.JFCTestCase;
import junit.extensions.jfcunit.JFCTestHelper;
import junit.extensions.jfcunit.TestHelper;
import junit.extensions.jfcunit.eventdata.MouseEventData;
import junit.extensions.jfcunit.finder.NamedComponentFinder;

import mitaza.graph.GraphModel;
import mitaza.helpers.MockFactory;
import mitaza.presentation.overview.MonsterGUI;

/**
 * Creates some tests for screenshots. This test does not actually perform a test but instead creates screendumps 
 * of the test cases.
 */
public class QuickTest extends JFCTestCase {

    /**
     * Creates the test
     * @param testClass The name of the test
     */
    public QuickTest(String testClass) {
        // The name selects which test method JUnit runs.
        super(testClass);
    }
    
    protected void setUp() throws Exception {
        super.setUp();
        // Installs the helper that getHelper returns, which testSimpleMainWindow needs for its
        // mouse click.
        setHelper(new JFCTestHelper());
    }

    /**
     *
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        // Disposes any windows the test left open before the base class tears down, so a failed
        // test does not leave its frame on screen for the next one.
        TestHelper.cleanUp(this);
        super.tearDown();
    }

    /**
     * Creates the main window with no elements at all
     */
    public void testEmptyMainWindow() throws Exception {
        GraphModel model = new GraphModel();
        MonsterGUI gui = new MonsterGUI(model);
        gui.createAndShowGUI();
        JFrame frame = gui.getJFrame();
        // Waits until pending AWT events are processed, so the frame is painted before the screen
        // is captured.
        flushAWT();
        WindowGrabber.grabFrame(frame, "doc/screengrabs/EmptyMainWindow.png");
        TestHelper.disposeWindow(frame, this);
    }
    
    /**
     * Creates the main window with a couple of elements including the greatest one that should get the
     * most attention
     */
    public void testSimpleMainWindow() throws Exception {
        GraphModel model = new GraphModel();
        // This element spans 10 to 100, which is 90 time units against 10 for every other element,
        // so it stands out in the screenshot.
        model.putElement(MockFactory.createGraphElement("M1", "D1", "S1", 10, 100));
        model.putElement(MockFactory.createGraphElement("M2", "D2", "S2", 10, 20));
        model.putElement(MockFactory.createGraphElement("M3", "D3", "S3", 20, 30));
        model.putElement(MockFactory.createGraphElement("M4", "D4", "S4", 30, 40));
        model.putElement(MockFactory.createGraphElement("M5", "D5", "S5", 40, 50));
        model.putElement(MockFactory.createGraphElement("M6", "D6", "S6", 50, 60));
        model.putElement(MockFactory.createGraphElement("M7", "D7", "S7", 60, 70));
        model.putElement(MockFactory.createGraphElement("M8", "D8", "S8", 70, 80));
        model.putElement(MockFactory.createGraphElement("M9", "D9", "S9", 80, 90));
        model.putElement(MockFactory.createGraphElement("M20", "D10", "S10", 90, 100));
        MonsterGUI gui = new MonsterGUI(model);
        gui.createAndShowGUI();
        JFrame frame = gui.getJFrame();
        gui.update();
        
        // Finds the first component named AlignButton in the frame; the cast fails if that
        // component is not a JButton.
        JButton alignButton = (JButton) new NamedComponentFinder(JComponent.class, "AlignButton").find(frame, 0);
        assertNotNull("Could not find the Align button", alignButton);
        getHelper().enterClickAndLeave(new MouseEventData(this, alignButton));

        WindowGrabber.grabFrame(frame, "doc/screengrabs/SimpleMainWindow.png");
        TestHelper.disposeWindow(frame, this);
    }
}
