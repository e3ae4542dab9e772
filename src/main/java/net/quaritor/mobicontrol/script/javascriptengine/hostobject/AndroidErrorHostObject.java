/*
 * Defines the script-visible AndroidError error type, whose status is an AndroidStatusCode. Both
 * constructors pass their state to StatusedErrorHostObject, and the full constructor also passes
 * the fixed class name.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

public final class AndroidErrorHostObject extends StatusedErrorHostObject<AndroidStatusCode> {

    public static final String JAVASCRIPT_CLASS_NAME = "AndroidError";
    public static final Companion Companion = new Companion();

    /**
     * Its constructor annotation is marked hidden, so the class prototype builds a
     * HiddenConstructorFunctionObject for it.
     */
    @JavaScriptConstructor(hidden = true)
    public AndroidErrorHostObject() {
        super();
    }

    public AndroidErrorHostObject(AndroidStatusCode statusCode, String message, String fileName, int lineNumber, String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }


    public static final class Companion {
        private Companion() {}
    }
}
