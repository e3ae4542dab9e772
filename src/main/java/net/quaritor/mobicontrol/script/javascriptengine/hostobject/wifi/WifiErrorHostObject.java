/*
 * Script error type WifiError whose status is a WifiStatusCode. The full constructor passes the
 * class name with the status, message, detail, source line and source name to
 * StatusedErrorHostObject.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

public class WifiErrorHostObject extends StatusedErrorHostObject<WifiStatusCode> {

    public final static String JAVASCRIPT_CLASS_NAME = "WifiError";

    @JavaScriptConstructor(hidden = true)
    public WifiErrorHostObject() {
    }

    public WifiErrorHostObject(final WifiStatusCode statusCode,
                               final String message,
                               final String detail,
                               final int lineNumber,
                               final String sourceName) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, detail, lineNumber, sourceName);
    }
}
