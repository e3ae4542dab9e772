package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * The error that scripts receive when an application's data could not be cleared ("AppClearDataError"), with its status code.
 */
public final class AppClearDataErrorHostObject extends StatusedErrorHostObject<ClearDataStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "AppClearDataError";

    @JavaScriptConstructor(hidden = true)
    public AppClearDataErrorHostObject() {
        super();
    }

    public AppClearDataErrorHostObject(final ClearDataStatusCode statusCode, final String message, final String fileName,
                          final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
