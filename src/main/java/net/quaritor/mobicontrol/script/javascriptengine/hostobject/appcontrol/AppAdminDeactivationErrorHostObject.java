/*
 * Script error type, published as AdminDeactivationError, that carries an
 * AdminDeactivationStatusCode together with a message, source file name, line number and stack.
 * The no-argument constructor is the one marked as the hidden JavaScript constructor.
 * Error-raising code such as ApplicationHostObject reaches the five-argument constructor through a
 * constructor reference.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.appcontrol;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

public final class AppAdminDeactivationErrorHostObject extends StatusedErrorHostObject<AdminDeactivationStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "AdminDeactivationError";

    @JavaScriptConstructor(hidden = true)
    public AppAdminDeactivationErrorHostObject() {
    }

    public AppAdminDeactivationErrorHostObject(final AdminDeactivationStatusCode statusCode,
                                               final String message,
                                               final String fileName,
                                               final int lineNumber,
                                               final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
