package runtime;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;

/**
 * Where in a script an error happened: file, line and script stack. Host objects take it when a
 * script calls them, so that an error reported later (to a callback) points at that call.
 */
public class ErrorDetails {
    private final String fileName;
    private final int lineNumber;
    private final String stack;

    public ErrorDetails(final String fileName, final int lineNumber, final String stack) {
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.stack = stack;
    }

    /**
     * The position of the script code running now on this thread (needs an entered context).
     */
    public static ErrorDetails ofCurrentScript() {
        final RhinoException here = ScriptRuntime.constructError("Error", "");
        return new ErrorDetails(here.sourceName(), here.lineNumber(), here.getScriptStackTrace());
    }

    public String getFileName() {
        return fileName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getStack() {
        return stack;
    }
}
