package net.quaritor.mobicontrol.script.javascriptengine.hostobject.error;

import org.mozilla.javascript.JavaScriptException;

/**
 * Throws a MobiControl error host object into the running script, where it can be caught; its file
 * and line are those of the error.
 */
public class MobiControlJavaScriptException extends JavaScriptException {

    public MobiControlJavaScriptException(final ErrorHostObject error) {
        super(error, error.getFileName(), error.getLineNumber());
    }

    public ErrorHostObject getError() {
        return (ErrorHostObject) getValue();
    }

    @Override
    public String details() {
        return getError().getName() + ": " + getError().getMessage();
    }
}
