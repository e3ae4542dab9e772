package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * The error that scripts receive when an intent could not be delivered ("IntentError"), with its status code.
 */
public final class IntentErrorHostObject extends StatusedErrorHostObject<IntentStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "IntentError";

    @JavaScriptConstructor(hidden = true)
    public IntentErrorHostObject() {
        super();
    }

    public IntentErrorHostObject(final IntentStatusCode statusCode, final String message, final String fileName,
                          final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
