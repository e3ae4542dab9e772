/*
 * Sends MX XML to the framework or reads one value, with failures reported as
 * ZebraMxFrameworkClientException.
 */
package app.zebra;

import app.mxservice.ZebraMxFrameworkClientException;

public interface ZebraMxFrameworkClient {
        String processXML(String xml) throws ZebraMxFrameworkClientException;
        String getValue(String attributeId) throws ZebraMxFrameworkClientException;
}
