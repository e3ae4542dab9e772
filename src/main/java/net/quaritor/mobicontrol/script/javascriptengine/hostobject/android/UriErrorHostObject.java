package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * JavaScript code visible error thrown by URI operations.
 */
public final class UriErrorHostObject extends StatusedErrorHostObject<UriStatusCode> {
    /**
     * Javascript-visible name of the class.
     */
    public static final String JAVASCRIPT_CLASS_NAME = "UriError";
    /**
     * The only instance of the pseudo companion; its private constructor prevents creating others.
     */
    public static final Companion Companion = new Companion();

    /**
     * Constructs an URI error for the prototype.
     */
    @JavaScriptConstructor(hidden = true)
    public UriErrorHostObject() {
    }

    /**
     * Constructs a UriError with the given parameters.
     *
     * @param statusCode    an error status code
     * @param message       contains more details about the error
     * @param fileName      the name of the source file with the source code that produced this error
     * @param sourceLineNum the line number of the source file with the source code that produced this error
     * @param stack         the error stack
     */
    public UriErrorHostObject(final UriStatusCode statusCode, final String message, final String fileName, final int sourceLineNum,
                              final String stack) {
        // Passes "UriError" as the class name, so scripts see this error under the same name as
        // its prototype. The status code, message, file, line and stack are forwarded unchanged.
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, sourceLineNum, stack);
    }

    /**
     * Pseudo companion object
     */
    public static final class Companion {
        /**
         * Private so that the static Companion field stays the only instance.
         */
        private Companion() {
        }
    }
}
