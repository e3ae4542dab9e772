package net.quaritor.mobicontrol.script.javascriptengine.hostobject.audio;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.StatusedErrorHostObject;

/**
 * The error that scripts receive when a volume could not be set ("SetVolumeError"), with its status code.
 */
public final class SetVolumeErrorHostObject extends StatusedErrorHostObject<SetVolumeStatusCode> {
    public static final String JAVASCRIPT_CLASS_NAME = "SetVolumeError";

    @JavaScriptConstructor(hidden = true)
    public SetVolumeErrorHostObject() {
        super();
    }

    public SetVolumeErrorHostObject(final SetVolumeStatusCode statusCode, final String message, final String fileName,
                          final int lineNumber, final String stack) {
        super(JAVASCRIPT_CLASS_NAME, statusCode, message, fileName, lineNumber, stack);
    }
}
