package mitaza.schemas.graph;

public abstract interface Graphelements
    extends javax.xml.bind.Element, mitaza.schemas.graph.GraphElementsType {

}
