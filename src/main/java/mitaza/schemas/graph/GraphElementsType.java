/*
 * Exposes a graph-element collection as a list of GraphElementType entries.
 */
package mitaza.schemas.graph;

public interface GraphElementsType {
	public java.util.List<GraphElementType> getGraphelement();
}
