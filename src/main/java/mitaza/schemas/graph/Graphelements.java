/*
 * Marks the graph-element collection as an XML element type.
 */
package mitaza.schemas.graph;

public interface Graphelements
    extends javax.xml.bind.Element, mitaza.schemas.graph.GraphElementsType {

}
