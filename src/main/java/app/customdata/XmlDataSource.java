/*
 * Reads one value from an XML file for a custom data item. The path and the XP parameter must both
 * be set; the file is then parsed into a DOM, and the XPath expression is evaluated to its string
 * value. Every checked parser or XPath error becomes a load exception.
 */
package app.customdata;

import app.util2.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML custom data source.
 */
public class XmlDataSource implements CustomDataSchemeHandler {

  public static final String XPATH_PARAM = "XP";

  private static String evaluateXml(final String file, final String xpath)
      throws CustomDataLoadException {
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // External general and parameter entities are switched off below when the parser allows it.
      factory.setNamespaceAware(true);
      try {
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (final ParserConfigurationException ignored) {
        // Not every platform parser supports these features.
      }
      final Document document = factory.newDocumentBuilder().parse(new File(file));
      // evaluate returns a string value, so an XPath that matches nothing gives an empty string,
      // and a node set gives its first node's text.
      return XPathFactory.newInstance()
          .newXPath()
          .compile(xpath)
          .evaluate(document);
    } catch (ParserConfigurationException e) {
      throw new CustomDataLoadException("Failed to parse XML file(ParserConfigurationException) " + file, e);
    } catch (SAXException e) {
      throw new CustomDataLoadException("Failed to parse XML file(SAXException) " + file, e);
    } catch (IOException e) {
      throw new CustomDataLoadException("Failed to parse XML file(IOException) " + file, e);
    } catch (XPathExpressionException e) {
      // Only this message names the XPath rather than the file, since the document has already
      // parsed.
      throw new CustomDataLoadException("Failed to evaluate XPath(XPathExpressionException) " + xpath, e);
    }
  }

  private static void validateXmlConfig(final CustomDataItem customDataItem)
      throws CustomDataLoadException {
    if (StringUtils.isEmpty(customDataItem.getPath())) {
      throw new CustomDataLoadException("File path parameter for custom data XML is empty.");
    }
    if (StringUtils.isEmpty(customDataItem.getParameter(XPATH_PARAM))) {
      throw new CustomDataLoadException("XPath parameter for custom data XML is empty.");
    }
  }

  @Override
  public CustomData load(final CustomDataItem customDataItem)
          throws CustomDataLoadException {

    validateXmlConfig(customDataItem);

    return new EmptyCustomDataValue(customDataItem.getName(),
            evaluateXml(customDataItem.getPath(),
                    customDataItem.getParameter(XPATH_PARAM)));

  }
}
