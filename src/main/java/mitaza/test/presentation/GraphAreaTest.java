package mitaza.test.presentation;

import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

import mitaza.graph.GraphElement;
import mitaza.helpers.MockFactory;
import mitaza.presentation.overview.impl.GraphArea;
import mitaza.presentation.overview.impl.HoverListener;

/**
 * Tests how the time line of the MitaZa window answers the mouse: zooming to a dragged range and hovering.
 */
public class GraphAreaTest extends TestCase {
    /** The time line under test, 100 pixels wide, showing the times 0 to 1000 */
    private GraphArea graph;

    /**
     * JUnit runs this before every test, so each test starts from 0 to 1000: ten time units per
     * pixel.
     */
    protected void setUp() throws Exception {
        graph = new GraphArea();
        graph.setSize(100, 100);
        graph.setBeginning(0);
        graph.setEnd(1000);
        Set<GraphElement> elements = new HashSet<GraphElement>();
        // First and Second overlap from 400 to 500.
        elements.add(MockFactory.createGraphElement("First", "First()", "", 0, 500));
        elements.add(MockFactory.createGraphElement("Second", "Second()", "", 400, 1000));
        graph.setGraphElements(elements);
    }

    /**
     * In zoom mode the dragged range becomes the shown times, whichever way it is dragged; a click changes nothing.
     */
    public void testZoomToDraggedRange() {
        graph.setZoomMode(true);
        // This shows pixels 30 to 70 at ten units each, giving 300 to 700.
        drag(30, 70);
        assertEquals("Beginning incorrect", 300, graph.getBeginning());
        assertEquals("End incorrect", 700, graph.getEnd());

        // The range is now 400 units over 100 pixels, four per pixel: 300 + 20*4 = 380 and 300 +
        // 80*4 = 620. The tolerance of 4 is one pixel.
        drag(80, 20);
        assertEquals("Beginning of a right to left drag incorrect", 380, graph.getBeginning(), 4);
        assertEquals("End of a right to left drag incorrect", 620, graph.getEnd(), 4);

        drag(50, 50);
        assertEquals("A click changed the beginning", 380, graph.getBeginning(), 4);
        assertEquals("A click changed the end", 620, graph.getEnd(), 4);
    }

    /**
     * Dragging below the time line shows the lowest element under the mouse
     */
    public void testHoverBelowTimeLine() {
        final Set<String> hovered = new HashSet<String>();
        graph.addHoverListener(new HoverListener() {
            public void mouseHovered(long position, GraphElement elementUnderMouse) {
                hovered.add(elementUnderMouse.getMessage());
            }
        });
        // y 150 lies below the 100 pixel high time line. x 10 is time 100, which only First
        // covers.
        graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 10, 150,
                0, false));
        assertEquals("No element under the mouse", 1, hovered.size());
    }

    /**
     * Presses the mouse at one place of the time line and releases it at another
     */
    private void drag(int fromX, int toX) {
        // The press carries no button mask. Only the drag has BUTTON1_DOWN_MASK.
        graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, fromX, 50, 1, false));
        graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, toX, 50,
                0, false));
        graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, 0, 0, toX, 50, 1, false));
    }
}
