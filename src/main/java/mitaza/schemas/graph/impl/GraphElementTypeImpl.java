/*
 * Holds one graph element's name, optional message and stack trace, and its start and optional end
 * times, and converts it to and from XML. The outer class writes startTime and endTime as
 * attributes and name, message and stackTrace as child elements in that order, leaving out
 * optional values that are null. Reading is done by the inner Unmarshaller, a state machine driven
 * by enter, leave and text callbacks that writes straight into the outer object's fields as it
 * passes through the attributes first and then the three elements in fixed order. Validation
 * builds a verifier over a schema fragment that is deserialized once and then kept in a static
 * field.
 */
package mitaza.schemas.graph.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import java.math.BigInteger;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import mitaza.schemas.graph.GraphElementType;
import mitaza.schemas.graph.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import mitaza.schemas.graph.impl.runtime.UnmarshallableObject;
import mitaza.schemas.graph.impl.runtime.UnmarshallingContext;
import mitaza.schemas.graph.impl.runtime.UnmarshallingEventHandler;
import mitaza.schemas.graph.impl.runtime.Util;
import mitaza.schemas.graph.impl.runtime.ValidatableObject;
import mitaza.schemas.graph.impl.runtime.XMLSerializable;
import mitaza.schemas.graph.impl.runtime.XMLSerializer;

/**
 * The fields are assigned both by the setters and directly by the inner Unmarshaller, so the
 * setters are not the only path by which the state of an instance changes.
 */
public class GraphElementTypeImpl implements GraphElementType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * _EndTime, _Message and _StackTrace may stay null and are then left out of the XML output,
     * while _StartTime and _Name are written without a null check.
     */
    protected BigInteger _EndTime;
    protected String _StackTrace;
    protected BigInteger _StartTime;
    protected String _Message;
    protected String _Name;
    /**
     * Refers to the version marker class in this package; this class only stores the reference and
     * never reads it.
     */
    public final static Class version = (mitaza.schemas.graph.impl.JAXBVersion.class);

    /**
     * Null until the first createRawValidator call fills it, after which every instance of this
     * class reuses the same grammar.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Gives the same interface as getPrimaryInterface, but being static it can be called without
     * an instance.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return GraphElementType.class;
    }

    public BigInteger getEndTime() {
        return _EndTime;
    }

    public void setEndTime(BigInteger value) {
        this._EndTime = value;
    }

    public String getStackTrace() {
        return _StackTrace;
    }

    public void setStackTrace(String value) {
        this._StackTrace = value;
    }

    public BigInteger getStartTime() {
        return _StartTime;
    }

    public void setStartTime(BigInteger value) {
        this._StartTime = value;
    }

    public String getMessage() {
        return _Message;
    }

    public void setMessage(String value) {
        this._Message = value;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        this._Name = value;
    }

    /**
     * Each call builds a fresh handler bound to this object, so the values it parses land in this
     * instance's fields rather than in a new object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new GraphElementTypeImpl.Unmarshaller(context);
    }

    /**
     * Emits only the child elements, since the attributes are written by serializeAttributes. Each
     * element follows the order startElement, endNamespaceDecls, endAttributes, text, endElement,
     * closing the declaration and attribute phases before the content is written.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "name");
        context.endNamespaceDecls();
        context.endAttributes();
        // A conversion failure goes to Util.handlePrintConversionException instead of escaping,
        // and when that handler returns, the endElement below still closes the element.
        try {
            context.text(((String) _Name), "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // message and stackTrace are optional: a null field produces no element at all rather than
        // an empty one, which fits the unmarshaller skipping them when absent.
        if (_Message!= null) {
            context.startElement("", "message");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(((String) _Message), "Message");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_StackTrace!= null) {
            context.startElement("", "stackTrace");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(((String) _StackTrace), "StackTrace");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * Integers are rendered through DatatypeConverter.printInteger in xsd:integer lexical form, so
     * for example a BigInteger of 1700 is written as "1700".
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // endTime is left out when null; the startTime attribute below has no null check and is
        // always started and ended.
        if (_EndTime!= null) {
            context.startAttribute("", "endTime");
            try {
                context.text(DatatypeConverter.printInteger(((BigInteger) _EndTime)), "EndTime");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.startAttribute("", "startTime");
        try {
            context.text(DatatypeConverter.printInteger(((BigInteger) _StartTime)), "StartTime");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    /**
     * Writes nothing; every element and attribute this class emits uses the empty namespace URI.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (GraphElementType.class);
    }

    /**
     * The schema fragment is deserialized only on the first call and kept in schemaFragment, so
     * later calls just wrap the cached grammar in a new document declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Non-static so the eatText methods can assign the outer instance's fields. The state value
     * tracks the content model: 0 and 1 to 2 cover endTime, 3 and 4 to 5 startTime, 6 to 8 the
     * name element, 9 to 11 message, 12 to 14 stackTrace, and 15 means this type is complete and
     * events go back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------------");
        }

        /**
         * Lets a caller start the machine at a chosen state instead of the one left by the public
         * constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Reports the outer object as the one this handler fills.
         */
        public Object owner() {
            return (GraphElementTypeImpl.this);
        }

        /**
         * Each callback loops: a case either consumes the event and returns, or moves to the next
         * state and continues so the same event is tried again there; a break passes the event to
         * the superclass.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // State 0 looks for endTime in the current attribute list and, when found,
                    // consumes and parses it immediately without a separate attribute event. In
                    // both branches the machine moves to 3, which is what makes endTime optional.
                    case  0 :
                        attIdx = context.getAttribute("", "endTime");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            state = 3;
                            eatText1(v);
                            continue;
                        }
                        state = 3;
                        continue;
                    // startTime is required: when it is absent the switch breaks and the element
                    // goes to super.enterElement instead of advancing to 6.
                    case  3 :
                        attIdx = context.getAttribute("", "startTime");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            state = 6;
                            eatText2(v);
                            continue;
                        }
                        break;
                    // The name element is mandatory; pushAttributes here is paired with
                    // popAttributes when its end tag arrives in state 8, and state 7 then waits
                    // for the name text.
                    case  6 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        break;
                    // message is optional: any other element skips to the stackTrace check in
                    // state 12, and state 12 in turn skips to 15 when the element is not
                    // stackTrace.
                    case  9 :
                        if (("message" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  12 :
                        if (("stackTrace" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    // All content of this type has been read, so the element belongs to the
                    // enclosing content and is handed back to the parent handler.
                    case  15 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached only through a break, meaning the event fits none of the moves allowed
                // in the current state.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Whitespace is collapsed before parseInteger, so " 42 " becomes "42" and then BigInteger
         * 42; when parsing throws, the field keeps its previous value and the exception goes to
         * handleParseConversionException.
         */
        private void eatText1(final String value)
            throws SAXException
        {
            try {
                GraphElementTypeImpl.this._EndTime = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same conversion as eatText1, but stores into _StartTime; it is reached from state 3 or
         * from state 4 after a startTime attribute event.
         */
        private void eatText2(final String value)
            throws SAXException
        {
            try {
                GraphElementTypeImpl.this._StartTime = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * States 8, 11 and 14 accept only the end tag matching the element opened in enterElement,
         * pop the attributes pushed there and move to the next element slot. States 0 and 3 repeat
         * the attribute scan, so the attributes are still read if an end tag comes before any
         * child element.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "endTime");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            state = 3;
                            eatText1(v);
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "startTime");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            state = 6;
                            eatText2(v);
                            continue;
                        }
                        break;
                    case  8 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    // With no message or stackTrace present, an end tag walks 9 to 12 to 15 and is
                    // then returned to the parent handler.
                    case  9 :
                        state = 12;
                        continue;
                    case  11 :
                        if (("message" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        state = 15;
                        continue;
                    case  14 :
                        if (("stackTrace" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    case  15 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Covers attributes reported as separate events: endTime moves 0 to 1 and startTime moves
         * 3 to 4, each then waiting for its value in handleText. An unknown attribute in state 0
         * is tried again as startTime, while in state 3 it goes to the superclass.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("endTime" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("startTime" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue;
                    case  12 :
                        state = 15;
                        continue;
                    case  15 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Completes the separate attribute events, 2 to 3 after endTime and 5 to 6 after
         * startTime; the other states repeat the same forward moves as enterElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "endTime");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            state = 3;
                            eatText1(v);
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        if (("endTime" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "startTime");
                        if (attIdx >= 0) {
                            final String v = context.eatAttribute(attIdx);
                            state = 6;
                            eatText2(v);
                            continue;
                        }
                        break;
                    case  5 :
                        if (("startTime" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue;
                    case  12 :
                        state = 15;
                        continue;
                    case  15 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text carries attribute values in states 1 and 4 and element content in states 7, 10 and
         * 13; each of these cases advances the state before storing the value.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "endTime");
                            if (attIdx >= 0) {
                                final String v = context.eatAttribute(attIdx);
                                state = 3;
                                eatText1(v);
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1 :
                            state = 2;
                            eatText1(value);
                            return ;
                        // When startTime is not in the attribute list, the text is not processed
                        // further here.
                        case  3 :
                            attIdx = context.getAttribute("", "startTime");
                            if (attIdx >= 0) {
                                final String v = context.eatAttribute(attIdx);
                                state = 6;
                                eatText2(v);
                                continue;
                            }
                            return ;
                        case  4 :
                            state = 5;
                            eatText2(value);
                            return ;
                        case  7 :
                            state = 8;
                            eatText4(value);
                            return ;
                        case  9 :
                            state = 12;
                            continue;
                        case  10 :
                            state = 11;
                            eatText3(value);
                            return ;
                        case  12 :
                            state = 15;
                            continue;
                        case  13 :
                            state = 14;
                            eatText5(value);
                            return ;
                        case  15 :
                            revertToParentFromText(value);
                            return ;
                        // Unlisted states, such as 6 between the attributes and the name element,
                        // take no action, so whitespace text there is ignored.
                        default :
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures raised while handling the text are reported with the text
                // itself through handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * message, name and stackTrace are stored exactly as received, without the whitespace
         * collapsing applied to the two integer attributes.
         */
        private void eatText3(final String value)
            throws SAXException
        {
            try {
                GraphElementTypeImpl.this._Message = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called only from state 7, with the text content of the name element.
         */
        private void eatText4(final String value)
            throws SAXException
        {
            try {
                GraphElementTypeImpl.this._Name = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Called only from state 13, with the text content of the stackTrace element.
         */
        private void eatText5(final String value)
            throws SAXException
        {
            try {
                GraphElementTypeImpl.this._StackTrace = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
