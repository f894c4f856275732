/*
 * Draws timed elements as red bars on a horizontal time axis from beginning to end, one row per
 * visible element, stacked up from the bottom. The visible subset is cached in shownElements, and
 * eraseCaches drops it whenever the elements or the window change, so the next paint or query
 * rebuilds it. In zoom mode, a press, drag and release marks a horizontal band that becomes the
 * new window. Otherwise a press sends the element under the pointer to description listeners, and
 * presses, drags, releases and moves send the time and row element to hover listeners.
 */
package mitaza.presentation.overview.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;

import mitaza.graph.GraphElement;

public class GraphArea extends JLabel
{
  private Set<GraphElement> graphElements = Collections.emptySet();
  /**
   * Null means the cache is stale; getShownElements refills it.
   */
  private List<GraphElement> shownElements;
  private List<DescriptionListener> descriptionListeners = new ArrayList<DescriptionListener>();
  private List<HoverListener> hoverListeners = new ArrayList<HoverListener>();
  private long beginning;
  private long end;
  private boolean zoomMode;
  /**
   * The drag rectangle anchored at the press point. It is non-null only during a zoom drag.
   */
  private Rectangle currentRect = null;


  /**
   * currentRect with a positive size, clipped to the component. Only its x and width are drawn.
   */
  Rectangle rectToDraw = null;
  Rectangle previousRectDrawn = new Rectangle();


  public GraphArea()
  {
    setOpaque(true);  //do this if drawing the whole component

    setMinimumSize(new Dimension(10, 10));
    setPreferredSize(new Dimension(100, 100));

    //Listen for mouse clicks and movement.
    MyListener myListener = new MyListener();
    addMouseListener(myListener);
    addMouseMotionListener(myListener);
  }

  /**
   * Stores the set reference as given and invalidates the cache.
   */
  public void setGraphElements(Set<GraphElement> elements)
  {
    graphElements = elements;
    eraseCaches();
  }

  /**
   * Does not repaint, so callers repaint after changing the window.
   */
  public void setBeginning(long beginning)
  {
    this.beginning = beginning;
    eraseCaches();
  }

  public void setEnd(long end)
  {
    this.end = end;
    eraseCaches();
  }

  public long getBeginning()
  {
    return beginning;
  }

  public long getEnd()
  {
    return end;
  }

  public void setZoomMode(boolean zoomMode)
  {
    this.zoomMode = zoomMode;
    repaint();
  }

  public boolean getZoomMode()
  {
    return this.zoomMode;
  }

  public void addDescriptionListener(DescriptionListener listener)
  {
    descriptionListeners.add(listener);
  }


  public void addHoverListener(HoverListener listener)
  {
    hoverListeners.add(listener);
  }

  /**
   * Fits the window to the data. Elements 10–50 and 30–80 give a window of 10..80.
   */
  public void align()
  {
    long earliest = Long.MAX_VALUE;
    long latest = Long.MIN_VALUE;
    for (GraphElement element : graphElements)
    {
      earliest = Math.min(earliest, element.getBeginning());
      latest = Math.max(latest, element.getEnd());
    }
    setBeginning(earliest);
    setEnd(latest);
    repaint();
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    int row = 0;
    for (GraphElement element : getShownElements())
    {
      paintElement(g, element, row++);
    }

    // XOR drawing makes the band show over any bar colour and fill the full height.
    if (zoomMode && currentRect != null)
    {
      g.setColor(Color.BLACK);
      g.setXORMode(Color.white); //Color of line varies
      //depending on image colors
      g.fillRect(rectToDraw.x, 0, rectToDraw.width, getHeight());
    }


  }

  /**
   * Walks the rows from the bottom, matching paintElement's layout: row 0 covers height-h to
   * height.
   */
  private GraphElement findElementAt(int x, int y)
  {
    int yPos = getHeight();
    for (GraphElement element : getShownElements())
    {
      boolean elementIsAtCurrentXPosition =
          x >= convertGraphXToScreen(element.getBeginning()) &&
              x <= convertGraphXToScreen(element.getEnd());
      boolean elementIsAtCurrentYPosition =
          y >= yPos - getElementHeight() &&
              y <= yPos;
      if (elementIsAtCurrentXPosition && elementIsAtCurrentYPosition)
      {
        return element;
      }
      yPos -= getElementHeight();
    }
    return null;
  }

  /**
   * The row comes from y alone, so the listener gets that row's element even when the pointer is
   * beside its bar. It gets null when nothing is shown.
   */
  private void notifyHoverListeners(int x, int y)
  {
    GraphElement elementUnderMouse = null;

    if (getShownElements().size() > 0)
    {
      elementUnderMouse = getShownElements().get(convertScreenYToGraph(y));
    }
    long position = convertScreenXToGraph(x);

    for (HoverListener hoverListener : hoverListeners)
    {
      hoverListener.mouseHovered(position, elementUnderMouse);
    }
  }

  private void eraseCaches()
  {
    shownElements = null;
  }

  private List<GraphElement> getShownElements()
  {
    if (shownElements == null)
    {
      extractShownElements();
    }
    return shownElements;
  }

  private void paintElement(Graphics g, GraphElement element, int row)
  {
    int left = getElementLeft(element);
    int right = getElementRight(element);
    int top = getElementTop(row);
    int bot = getElementBottom(row);
    g.setColor(Color.RED);
    g.fillRect(left, top, right - left, bot - top);
  }


  /**
   * Turns a drag in any direction into a positive rectangle. Pressing at x=100 and dragging to
   * x=40 gives width -60, which becomes width 60 at x=41. The rectangle is then clipped to the
   * component.
   */
  private void updateDrawableRect(int compWidth, int compHeight)
  {
    int x = currentRect.x;
    int y = currentRect.y;
    int width = currentRect.width;
    int height = currentRect.height;

    //Make the width and height positive, if necessary.
    if (width < 0)
    {
      width = 0 - width;
      x = x - width + 1;
      if (x < 0)
      {
        width += x;
        x = 0;
      }
    }
    if (height < 0)
    {
      height = 0 - height;
      y = y - height + 1;
      if (y < 0)
      {
        height += y;
        y = 0;
      }
    }

    //The rectangle shouldn't extend past the drawing area.
    if ((x + width) > compWidth)
    {
      width = compWidth - x;
    }
    if ((y + height) > compHeight)
    {
      height = compHeight - y;
    }

    //Update rectToDraw after saving old value.
    if (rectToDraw != null)
    {
      previousRectDrawn.setBounds(
          rectToDraw.x, rectToDraw.y,
          rectToDraw.width, rectToDraw.height);
      rectToDraw.setBounds(x, y, width, height);
    }
    else
    {
      rectToDraw = new Rectangle(x, y, width, height);
    }
  }


  /**
   * Rows follow the set's iteration order.
   */
  private void extractShownElements()
  {
    shownElements = new ArrayList<GraphElement>();
    for (GraphElement element : graphElements)
    {
      if (isElementVisible(element))
      {
        shownElements.add(element);
      }
    }
  }

  /**
   * Overlap test with inclusive ends. An element from 290 to 310 is visible in a 0..300 window.
   */
  private boolean isElementVisible(GraphElement element)
  {
    return element.getBeginning() <= getEnd() &&
        element.getEnd() >= getBeginning();
  }

  private int getElementLeft(GraphElement element)
  {
    return convertGraphXToScreen(element.getBeginning());
  }

  private int getElementRight(GraphElement element)
  {
    return convertGraphXToScreen(element.getEnd());
  }

  /**
   * With height 200 and four shown elements, each row is 50 px. Row 0's top is 150 and row 3's top
   * is 0.
   */
  private int getElementTop(int row)
  {
    return (int) (
        getHeight() -
            (row + 1) * getElementHeight());
  }

  private int getElementBottom(int row)
  {
    return (int)
        (getElementTop(row) + getElementHeight());
  }

  /**
   * Reads shownElements directly, so the cache must already be filled through getShownElements.
   */
  private double getElementHeight()
  {
    if (shownElements.size() > 0)
    {
      return ((double) getHeight()) / shownElements.size();
    }
    else
    {
      return 1.0;
    }
  }

  /**
   * Linear map with multiplication before division in long. In window 1000..1300 at 600 px wide,
   * time 1150 maps to 300.
   */
  private int convertGraphXToScreen(long position)
  {
    long timeDelta = (this.getEnd() - this.getBeginning());
    return (int) ((position - this.getBeginning()) * getWidth() / timeDelta);
  }

  /**
   * The inverse map: with the same window, x=300 gives 300*300/600+1000 = 1150.
   */
  private long convertScreenXToGraph(int position)
  {
    long timeWidth = this.getEnd() - this.getBeginning();
    return timeWidth * position / getWidth() + this.getBeginning();
  }

  /**
   * Row 0 is at the bottom, so the row is flipped. With height 200 and four elements, y=10 gives
   * row 3, and the result is clamped to 0..lastRow.
   */
  private int convertScreenYToGraph(int position)
  {
    int elementCount = getShownElements().size();
    int lastRow = elementCount - 1;
    double elementHeight = getElementHeight();
    return Math.max(0, Math.min(lastRow, lastRow - (int) (position / elementHeight)));
  }

  private class MyListener extends MouseInputAdapter
  {
    public void mousePressed(MouseEvent e)
    {
      int x = e.getX();
      int y = e.getY();

      if (zoomMode)
      {
        currentRect = new Rectangle(x, y, 0, 0);
        updateDrawableRect(getWidth(), getHeight());
        repaint();
      }
      else
      {
        GraphElement element = findElementAt(x, y);
        if (element != null)
        {
          for (DescriptionListener listener : descriptionListeners)
          {
            listener.showDescription(element);
          }
        }
        notifyHoverListeners(x, y);
      }
    }

    public void mouseDragged(MouseEvent e)
    {
      int x = e.getX();
      int y = e.getY();
      if (zoomMode)
      {
        updateSize(e);
      }
      else
      {
        notifyHoverListeners(x, y);
      }
    }

    public void mouseReleased(MouseEvent e)
    {
      int x = e.getX();
      int y = e.getY();
      if (zoomMode)
      {
        updateSize(e);
        // A click without a drag leaves width 0 and keeps the window as it was.
        if (rectToDraw.width > 0)
        {
          // The new beginning is computed before setEnd changes end, so both edges convert against
          // the old window.
          long newBeginning = convertScreenXToGraph(rectToDraw.x);
          setEnd(convertScreenXToGraph(rectToDraw.x + rectToDraw.width));
          setBeginning(newBeginning);
        }
        // Clearing the drag rectangle removes the band on the next paint.
        currentRect = null;
        repaint();
      }
      else
      {
        notifyHoverListeners(x, y);
      }

    }

    public void mouseMoved(MouseEvent e)
    {
      int x = e.getX();
      int y = e.getY();
      if (!zoomMode)
      {
        notifyHoverListeners(x, y);
      }
    }

    /**
     * Stretches the drag rectangle from its anchor to the pointer, which may give a negative size.
     */
    void updateSize(MouseEvent e)
    {
      int x = e.getX();
      int y = e.getY();
      currentRect.setSize(x - currentRect.x,
          y - currentRect.y);
      updateDrawableRect(getWidth(), getHeight());
      repaint();
    }
  }
}
