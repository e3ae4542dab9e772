package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * The error that scripts receive when a file operation failed ("IoError"), with its status code.
 */
public final class IoErrorHostObject extends StatusedErrorHostObject<IoStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "IoError";

    @JavaScriptConstructor(hidden = true)
    public IoErrorHostObject() {
        super();
    }

    public IoErrorHostObject(final IoStatusCode statusCode, final String message, final String fileName,
                          final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
