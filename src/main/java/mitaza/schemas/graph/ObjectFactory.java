/*
 * Acts as the JAXB context and object factory for the graph schema, passing a grammar description
 * built from two static maps to the base context. The static block fills those maps with each
 * interface's implementation class name and the root tag for Graphelements. The create methods
 * construct implementations directly, while newInstance and the property accessors defer to the
 * base class.
 */
package mitaza.schemas.graph;

import javax.xml.namespace.QName;

import mitaza.schemas.graph.impl.runtime.DefaultJAXBContextImpl;
import mitaza.schemas.graph.impl.runtime.GrammarInfo;
import mitaza.schemas.graph.impl.runtime.GrammarInfoImpl;

public class ObjectFactory
    extends DefaultJAXBContextImpl
{

    /**
     * Maps each content interface to the fully qualified name of its implementation class.
     */
    private static java.util.HashMap defaultImplementations = new java.util.HashMap(16, 0.75F);
    private static java.util.HashMap rootTagMap = new java.util.HashMap();
    /**
     * Static fields initialise before the static block, so this receives the same map instances
     * the block fills afterwards.
     */
    public final static GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.class);
    public final static java.lang.Class version = (mitaza.schemas.graph.impl.JAXBVersion.class);

    static {
        defaultImplementations.put(mitaza.schemas.graph.GraphElementType.class, "mitaza.schemas.graph.impl.GraphElementTypeImpl");
        defaultImplementations.put(mitaza.schemas.graph.Graphelements.class, "mitaza.schemas.graph.impl.GraphelementsImpl");
        defaultImplementations.put(mitaza.schemas.graph.GraphElementsType.class, "mitaza.schemas.graph.impl.GraphElementsTypeImpl");
        // The empty namespace URI matches an unqualified graphelements root element.
        rootTagMap.put(new QName("", "graphelements"), mitaza.schemas.graph.Graphelements.class);
    }

    /**
     * Every instance shares the single static grammarInfo.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    @Override
    public Object newInstance(Class javaContentInterface)
        throws javax.xml.bind.JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    @Override
    public Object getProperty(String name)
        throws javax.xml.bind.PropertyException
    {
        return super.getProperty(name);
    }

    @Override
    public void setProperty(String name, Object value)
        throws javax.xml.bind.PropertyException
    {
        super.setProperty(name, value);
    }

    public mitaza.schemas.graph.GraphElementType createGraphElementType()
        throws javax.xml.bind.JAXBException
    {
        return new mitaza.schemas.graph.impl.GraphElementTypeImpl();
    }

    public mitaza.schemas.graph.Graphelements createGraphelements()
        throws javax.xml.bind.JAXBException
    {
        return new mitaza.schemas.graph.impl.GraphelementsImpl();
    }

    public mitaza.schemas.graph.GraphElementsType createGraphElementsType()
        throws javax.xml.bind.JAXBException
    {
        return new mitaza.schemas.graph.impl.GraphElementsTypeImpl();
    }

}
