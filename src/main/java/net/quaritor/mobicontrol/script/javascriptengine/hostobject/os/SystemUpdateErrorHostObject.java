package net.quaritor.mobicontrol.script.javascriptengine.hostobject.os;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * The error that scripts receive when a system update could not be installed ("SystemUpdateError"), with its status code.
 */
public final class SystemUpdateErrorHostObject extends StatusedErrorHostObject<SystemUpdateErrorStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "SystemUpdateError";

    @JavaScriptConstructor(hidden = true)
    public SystemUpdateErrorHostObject() {
        super();
    }

    public SystemUpdateErrorHostObject(final SystemUpdateErrorStatusCode statusCode, final String message, final String fileName,
                          final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
