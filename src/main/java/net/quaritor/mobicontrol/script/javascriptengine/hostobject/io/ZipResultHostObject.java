/*
 * Wraps the outcome of a zip operation as the script-visible "ZipResult" object. The timeout flag
 * and optional error go to the callback-result base class, and the zip file host object is kept
 * here. Scripts read these values through the error and zipFile getters.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackResultHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorHostObject;

/**
 * Class for zip result.
 */
public final class ZipResultHostObject extends CallbackResultHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "ZipResult";

    public static final Companion Companion = new Companion();

    private final ZipFileHostObject zipFileHostObject;

    /**
     * Creates a result without an error.
     *
     * @param isTimedOut       operation timeout occurred or not
     * @param zipFileHostObject ZipFileHostObject
     */
    ZipResultHostObject(final boolean isTimedOut, final ZipFileHostObject zipFileHostObject) {
        // Success form of the constructor: it delegates with a null error.
        this(isTimedOut, zipFileHostObject, null);
    }

    public ZipResultHostObject(final boolean isTimedOut, final ZipFileHostObject zipFileHostObject, final ErrorHostObject error) {
        super(JAVASCRIPT_CLASS_NAME, error, isTimedOut);
        this.zipFileHostObject = zipFileHostObject;
    }

    @SuppressWarnings("unused")
    @JavaScriptGetter("error")
    public IoErrorHostObject getError() {
        final ErrorHostObject error = get_error();
        // Only IO errors are exposed to scripts. An error of any other ErrorHostObject type is
        // still stored in the base class but reads as null here.
        return error instanceof IoErrorHostObject ? (IoErrorHostObject) error : null;
    }

    @SuppressWarnings("unused")
    @JavaScriptGetter("zipFile")
    public ZipFileHostObject getZipFile() {
        return zipFileHostObject;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
