/*
 * Drives an external VPN service through the injected transport. Each operation builds or receives
 * an XML command string, sends it through sendCommand, parses the reply's response element and
 * reads leaf values selected by their name attribute. A reply counts as successful only when its
 * first code value is Successful. Adding a certificate also accepts AlreadyExists, and deleting
 * retries once after a stop when the first code is Failed. Failures surface as VpnException; a
 * transport failure carries a per-operation message prefix.
 */
package app.vpn;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlVpnClient {
    private static final String STATUS_SUCCESS = "Successful";
    private static final String STATUS_FAILED = "Failed";
    /**
     * Accepted only by addCertificate, which then still goes on to return the stored id.
     */
    private static final String STATUS_ALREADY_EXISTS = "AlreadyExists";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String CODE_ELEMENT = "code";
    private static final String ERROR_MESSAGE_ELEMENT = "errorMessage";
    private static final String CONFIGURE_FAILED_MESSAGE = "F5 SSL connection configuration failed.";
    private static final String DELETE_FAILED_MESSAGE = "F5 SSL connection delete failed.";
    private static final String LIST_FAILED_MESSAGE = "F5 SSL connection list failed.";
    private static final String STOP_FAILED_MESSAGE = "F5 SSL connection stop failed.";
    private static final String ADD_CERTIFICATE_FAILED_MESSAGE = "F5 SSL connection add certificate failed.";

    private static final Logger LOG = LoggerFactory.getLogger(XmlVpnClient.class);
    private final F5ServiceClient transport;

    @Inject
    XmlVpnClient(final F5ServiceClient transport) {
        this.transport = transport;
    }

    /**
     * Both a code leaf and an errorMessage leaf must be present, because get(0) on an empty result
     * throws IndexOutOfBoundsException before the status is compared. Any code other than
     * Successful throws with the service's error message.
     */
    private static void checkResponse(final String response) throws VpnException {
        List<Element> children = parseResponse(response);
        String code = findValues(children, CODE_ELEMENT).get(0);
        String errorMessage = findValues(children, ERROR_MESSAGE_ELEMENT).get(0);
        if (!STATUS_SUCCESS.equals(code)) {
            throw new VpnException("Vpn Error: " + errorMessage);
        }
    }

    /**
     * Only VpnException.Profile is caught. It is rethrown with the operation's failure message, a
     * space and the cause's text, and the original is kept as the cause.
     */
    private String sendCommand(final String command, final String message) throws VpnException {
        try {
            return transport.queryService(command);
        } catch (VpnException.Profile e) {
            throw new VpnException(message + " " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Element> parseResponse(final String response) throws VpnException {
        try {
            SAXBuilder builder = new SAXBuilder();
            // Entity expansion is off, so entity references in the reply are not expanded while
            // parsing.
            builder.setExpandEntities(false);
            Document doc = builder.build(new StringReader(response));
            Element rootElement = doc.getRootElement();
            // Expects the root to have a direct child named response; only that element's children
            // are searched.
            final Element resElement = rootElement.getChild("response");
            return resElement.getChildren();
        } catch (JDOMException e) {
            throw new VpnException("Xml parse exception", e);
        } catch (IOException e) {
            throw new VpnException("Xml parse exception", e);
        }
    }

    /**
     * Reads only the code, so deleteConnection can branch on Failed before the full checkResponse
     * runs.
     */
    private static String getResponseCode(final String response) throws VpnException {
        List<Element> children = parseResponse(response);
        return findValues(children, CODE_ELEMENT).get(0);
    }

    /**
     * Searches depth-first. A leaf whose name attribute equals id contributes the value of its
     * first content node, and an element with children is searched recursively instead of being
     * matched itself. For example, looking up "code" on a group that contains a leaf named code
     * with text Successful returns [Successful]. Values come back in document order, and the
     * result is an empty list when nothing matches.
     */
    private static List<String> findValues(final List<Element> children, final String id) throws VpnException {
        List<String> childIds = new ArrayList<String>(children.size());
        for (Element e : children) {
            if (e.getChildren().isEmpty()) {
                // leaf element
                if (e.getAttributeValue(NAME_ATTRIBUTE).equals(id)) {
                    childIds.add(e.getContent(0).getValue());
                }
            } else {
                // non-leaf element
                childIds.addAll(findValues(e.getChildren(), id));
            }
        }
        return childIds;
    }

    /**
     * Sends command to F5 Sevice to stop connection.
     *
     * @throws VpnException
     */
    private void stopVpn() throws VpnException {
        // Sent with no arguments.
        XmlCommandBuilder completeCommand = new XmlCommandBuilder("StopVPN");
        checkResponse(sendCommand(completeCommand.build(), STOP_FAILED_MESSAGE));
    }

    /**
     * Sends command to F5 Service to add certificate and returns certificate id
     *
     * @param command xml command
     * @return id of stored certificate on F5 service
     * @throws VpnException
     */
    String addCertificate(final String command) throws VpnException {
        String response = sendCommand(command, ADD_CERTIFICATE_FAILED_MESSAGE);
        List<Element> children = parseResponse(response);

        String code = findValues(children, CODE_ELEMENT).get(0);
        String errorMessage = findValues(children, ERROR_MESSAGE_ELEMENT).get(0);
        // Both Successful and AlreadyExists let the call go on to read the first id leaf, so
        // re-adding an already stored certificate still yields its id.
        if (!STATUS_SUCCESS.equals(code) && !STATUS_ALREADY_EXISTS.equals(code)) {
            throw new VpnException("Vpn Error: " + errorMessage);
        }
        return findValues(children, "id").get(0);
    }

    /**
     * Sends command to F5 Sevice to create connection.
     *
     * @throws VpnException
     */
    void createConnection(final String name, final String command) throws VpnException {
        // The creation is logged only after checkResponse passes.
        checkResponse(sendCommand(command, CONFIGURE_FAILED_MESSAGE));
        LOG.debug("created connection '{}'", name);
    }

    /**
     * Sends command to F5 Sevice to delete connection.
     * <p/>
     * In case if service respond with Failure code, command to stop existing vpn connection will be sent and
     * vpn connectionn will be stopped. After stopping connectin completeCommand to delete connection will be retransmitted.
     *
     * @throws VpnException
     */
    void deleteConnection(final String name, final String command) throws VpnException {
        String response = sendCommand(command, DELETE_FAILED_MESSAGE);
        String responseCode = getResponseCode(response);
        // A first reply of Failed triggers StopVPN, which must itself succeed or its exception
        // ends the delete. The same command is then resent once, and only that second reply is
        // checked. Any other first code goes straight to checkResponse.
        if (STATUS_FAILED.equals(responseCode)) {
            stopVpn();
            response = sendCommand(command, DELETE_FAILED_MESSAGE);
        }
        checkResponse(response);
        LOG.debug("deleted connection '{}'", name);
    }

    /**
     * Sends command to F5 service to return list of installed connections and returns array of connection names.
     *
     * @throws VpnException
     */
    Collection<String> listConnections() throws VpnException {
        XmlCommandBuilder completeCommand = new XmlCommandBuilder("ListConfigurations");
        String response = sendCommand(completeCommand.build(), LIST_FAILED_MESSAGE);
        List<Element> children = parseResponse(response);
        // Collects every leaf whose name attribute is the literal "name" and returns those leaves'
        // text values.
        return findValues(children, NAME_ATTRIBUTE);
    }

    /**
     * Reports the transport's installed state; no command is sent.
     */
    boolean isConnected() {
        return transport.isInstalled();
    }
}
