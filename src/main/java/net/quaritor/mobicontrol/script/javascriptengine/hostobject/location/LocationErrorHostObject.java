/*
 * Defines the error type that scripts see as "LocationError". It carries a LocationStatusCode, and
 * the base StatusedErrorHostObject holds that code together with the message, file name, line
 * number and stack.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

public final class LocationErrorHostObject extends StatusedErrorHostObject<LocationStatusCode> {

    public static final String JAVASCRIPT_CLASS_NAME = "LocationError";

    public static final Companion Companion = new Companion();

    /**
     * This constructor is marked as the script constructor with hidden set, and it passes nothing
     * to the base class.
     */
    @JavaScriptConstructor(hidden = true)
    public LocationErrorHostObject() {
        super();
    }

    public LocationErrorHostObject(final LocationStatusCode statusCode,
                                   final String message,
                                   final String fileName,
                                   final int lineNumber,
                                   final String stack) {
        // The parameter order matches the five-argument errorCreator shape taken by the result
        // factories: code, message, file name, line and stack.
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
