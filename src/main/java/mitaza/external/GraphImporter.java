/*
 * Reads an XML file in the same schema that GraphExporter writes and replaces the contents of a
 * graph model with the elements it holds. Parsing goes through a SAX reader, wrapped in a
 * SAXSource for the JAXB unmarshaller. The model is cleared only after the whole file has been
 * unmarshalled and closed, so a parse or I/O failure leaves the existing model unchanged. JAXB,
 * I/O and SAX failures are logged and rethrown as ExternalException. createGraphElement turns the
 * plain values of each read element into a GraphElement whose values cannot be changed.
 */
package mitaza.external;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.schemas.graph.GraphElementType;
import mitaza.schemas.graph.Graphelements;

/**
 * Implements import functionality for the graph model. This ensures the file is
 * read and the imported model objects are instantiated and added.
 * 
 * 
 */
public class GraphImporter {

	private static final Logger logger = Logger.getLogger(GraphImporter.class);

	private final GraphModel model;

	public GraphImporter(GraphModel model) {
		super();
		this.model = model;
	}

	public void importFromFile(File file) throws ExternalException {
		try {
			JAXBContext context = JAXBContext.newInstance("mitaza.schemas.graph");
			Unmarshaller unmarshaller = context.createUnmarshaller();

			// external entities and DTDs are not resolved while reading the file
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			FileInputStream stream = new FileInputStream(file);
			Graphelements importedModel;
			try {
				// The cast requires that the root element of the file maps to Graphelements.
				importedModel = (Graphelements) unmarshaller.unmarshal(new SAXSource(reader, new InputSource(stream)));
			} finally {
				stream.close();
			}
			// The clear happens here, after a successful read, so the model is never left half
			// replaced.
			model.clear();
			for (GraphElementType element : importedModel.getGraphelement()) {
				// The schema's name field becomes the description. BigInteger.longValue keeps only
				// the low 64 bits of larger times. GraphModel's sorted set treats two elements as
				// one when their times and all three strings match, so such duplicates in the file
				// collapse into a single element.
				model.putElement(createGraphElement(element.getMessage(), element.getName(), element.getStackTrace(),
						element.getStartTime().longValue(), element.getEndTime().longValue()));
			}
		} catch (JAXBException e) {
			String message = "Could not import data from file " + file;
			logger.error(message, e);
			throw new ExternalException(message, e);
		} catch (IOException e) {
			String message = "Could not import data from file " + file;
			logger.error(message, e);
			throw new ExternalException(message, e);
		} catch (SAXException e) {
			String message = "Could not import data from file " + file;
			logger.error(message, e);
			throw new ExternalException(message, e);
		}
	}

	/**
	 * The returned element only captures the five arguments and has no setters. Its toString gives
	 * the description, so wherever the element is shown as text, that text is the description.
	 */
	public static GraphElement createGraphElement(final String message, final String description,
			final String stackTrace, final long beginning, final long end) {
		return new GraphElement() {

			public long getBeginning() {
				return beginning;
			}

			public long getEnd() {
				return end;
			}

			public String getDescription() {
				return description;
			}

			public String getMessage() {
				return message;
			}

			public String getStackTrace() {
				return stackTrace;
			}

			@Override
			public String toString() {
				return description;
			}

		};
	}

}
