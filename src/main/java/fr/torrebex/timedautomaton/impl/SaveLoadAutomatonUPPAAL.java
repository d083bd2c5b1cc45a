package fr.torrebex.timedautomaton.impl;

import fr.torrebex.timedautomaton.Location;
import fr.torrebex.timedautomaton.TimedAutomatonConfig;
import fr.torrebex.timedautomaton.TimedAutomatonDOMAlgoFactory;
import fr.torrebex.timedautomaton.TimedAutomatonFactory;
import fr.torrebex.util.impl.ListMap;

import java.io.File;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and writes a configuration as an XML model file (nta). The file is written without
 * indentation, since IOAlgoAutomaton reads children by index and takes no whitespace between
 * elements.
 */
public class SaveLoadAutomatonUPPAAL {

	/**
	 * Returns null when the stream is not such a model or one of its parts is refused. The stream
	 * is closed.
	 */
	public static TimedAutomatonConfig load(TimedAutomatonFactory factory, InputStream is) {
		try (InputStream in = is) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// The model files name a DTD on the web: it is neither fetched nor checked.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// Reports errors by throwing only, without printing them.
			builder.setErrorHandler(new DefaultHandler());
			Document doc = builder.parse(in);
			TimedAutomatonDOMAlgoFactory algf = new TimedAutomatonDOMAlgoFactoryImpl();
			return (TimedAutomatonConfig) algf.getAlgoConfig().parse(doc.getDocumentElement(),
					new ListMap<String, Location>(), algf, factory);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the configuration to path in UTF-8. A failure is thrown as a RuntimeException.
	 */
	public static void save(TimedAutomatonConfig config, String path) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = config.accept(doc, new TimedAutomatonDOMVisitorImpl(
					new TimedAutomatonDOMAlgoFactoryImpl()));
			if (root == null) {
				throw new IllegalArgumentException("Automate invalide");
			}
			doc.appendChild(root);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			transformer.transform(new DOMSource(doc), new StreamResult(new File(path)));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
