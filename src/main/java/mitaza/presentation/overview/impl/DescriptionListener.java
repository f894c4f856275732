/*
 * Callback that GraphArea calls with the element pressed on outside zoom mode.
 */
package mitaza.presentation.overview.impl;

import mitaza.graph.GraphElement;

public interface DescriptionListener
{
  public void showDescription(GraphElement element);
}
