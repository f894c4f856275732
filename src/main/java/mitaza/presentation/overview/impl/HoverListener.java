/*
 * Callback that GraphArea calls with the pointer's time and the element in its row, or null.
 */
package mitaza.presentation.overview.impl;

import mitaza.graph.GraphElement;

public interface HoverListener
{
  public void mouseHovered(long position, GraphElement elementUnderMouse);
}
