package net.quaritor.mobicontrol.script.javascriptengine.hostobject.apn;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * The error that scripts receive when an APN operation failed ("ApnError"), with its status code.
 */
public final class ApnErrorHostObject extends StatusedErrorHostObject<ApnErrorStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "ApnError";

    @JavaScriptConstructor(hidden = true)
    public ApnErrorHostObject() {
        super();
    }

    public ApnErrorHostObject(final ApnErrorStatusCode statusCode, final String message, final String fileName,
                          final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
