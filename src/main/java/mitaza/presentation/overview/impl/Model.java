/*
 * Contract for an object that can be cleared and can return its graph elements as a list.
 */
package mitaza.presentation.overview.impl;

import java.util.List;

import mitaza.graph.GraphElement;

public interface Model
{
  public void clear();
  public List<GraphElement> getUpdatedList();
}
