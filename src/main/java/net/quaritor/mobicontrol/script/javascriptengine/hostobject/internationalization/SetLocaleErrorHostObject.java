package net.quaritor.mobicontrol.script.javascriptengine.hostobject.internationalization;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * The error that scripts receive when the locale could not be set ("SetLocaleError"), with its status code.
 */
public final class SetLocaleErrorHostObject extends StatusedErrorHostObject<SetLocaleStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "SetLocaleError";

    @JavaScriptConstructor(hidden = true)
    public SetLocaleErrorHostObject() {
        super();
    }

    public SetLocaleErrorHostObject(final SetLocaleStatusCode statusCode, final String message, final String fileName,
                          final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
