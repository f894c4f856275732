/*
 * Writes every element of a graph model to a file as formatted XML, using the JAXB classes
 * generated in the mitaza.schemas.graph package. For each model element, exportToFile copies the
 * begin and end times, message, description and stack trace into one schema element, then marshals
 * the whole list in one pass. Any JAXB or I/O failure is logged and rethrown as ExternalException.
 */
package mitaza.external;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

import mitaza.external.exceptions.ExternalException;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.schemas.graph.GraphElementType;
import mitaza.schemas.graph.Graphelements;
import mitaza.schemas.graph.ObjectFactory;

/**
 * Saves the contents of a graph model to a (xml) file.
 * 
 * 
 */
public class GraphExporter {

	private static final Logger logger = Logger.getLogger(GraphExporter.class);

	private final GraphModel model;

	public GraphExporter(GraphModel model) {
		super();
		this.model = model;
	}

	/**
	 * Exports this model to a given file.
	 * 
	 * @param file
	 * @throws ExternalException
	 */
	public void exportToFile(File file) throws ExternalException {
		try {
			// The context is resolved from the package name, so the generated schema classes and
			// their ObjectFactory must sit in that package.
			JAXBContext context = JAXBContext.newInstance("mitaza.schemas.graph");
			Marshaller marshaller = context.createMarshaller();

			ObjectFactory factory = new ObjectFactory();
			Graphelements graph = factory.createGraphelements();
			// This is the root's live list, so adding to it is how elements reach the output.
			List<GraphElementType> elements = graph.getGraphelement();

			// GraphModel keeps elements sorted by ascending beginning, then descending end, so the
			// file lists them in that order.
			for (GraphElement element : model.getElements()) {
				GraphElementType elementType = factory.createGraphElementType();
				elementType.setStartTime(BigInteger.valueOf(element.getBeginning()));
				elementType.setEndTime(BigInteger.valueOf(element.getEnd()));
				elementType.setMessage(element.getMessage());
				// The description goes into the schema's name field, and GraphImporter maps name
				// back to description.
				elementType.setName(element.getDescription());
				elementType.setStackTrace(element.getStackTrace());
				elements.add(elementType);
			}

			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// The file is opened only after the graph is built, so a JAXB failure before this
			// point leaves an existing file untouched. A failing marshal may leave a partial file,
			// but the stream is still closed.
			FileOutputStream stream = new FileOutputStream(file);
			try {
				marshaller.marshal(graph, stream);
			} finally {
				stream.close();
			}
		} catch (JAXBException e) {
			String message = "Could not export data to file " + file;
			logger.error(message, e);
			throw new ExternalException(message, e);
		} catch (IOException e) {
			String message = "Could not export data to file " + file;
			logger.error(message, e);
			throw new ExternalException(message, e);
		}
	}
}
