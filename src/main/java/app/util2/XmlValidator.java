/*
 * Checks whether a string parses as well-formed XML, exposed through a singleton Companion
 * instance. The default factory is non-validating, so no DTD or schema is enforced.
 */
package app.util2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import kotlin.text.Charsets;

public final class XmlValidator {
	public static final Companion INSTANCE = new Companion();

	private XmlValidator() {
	}

	public static final class Companion {
		public final boolean isWellFormed(String input) throws IOException, ParserConfigurationException {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				// external entities resolve to nothing
				builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				byte[] bytes = input.getBytes(Charsets.UTF_8);
				InputStream inputStream = new ByteArrayInputStream(bytes);
				builder.parse(inputStream);
				return true;
			} catch (SAXException e) {
				// Malformed input surfaces as SAXException; IOException and
				// ParserConfigurationException still propagate to the caller.
				return false;
			}
		}

		private Companion() {
		}
	}
}
