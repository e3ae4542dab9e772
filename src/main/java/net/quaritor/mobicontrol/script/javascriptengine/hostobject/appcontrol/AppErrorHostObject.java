package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * The error that scripts receive when an application operation failed ("AppError"), with its status code.
 */
public final class AppErrorHostObject extends StatusedErrorHostObject<AppStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "AppError";

    @JavaScriptConstructor(hidden = true)
    public AppErrorHostObject() {
        super();
    }

    public AppErrorHostObject(final AppStatusCode statusCode, final String message, final String fileName,
                          final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
