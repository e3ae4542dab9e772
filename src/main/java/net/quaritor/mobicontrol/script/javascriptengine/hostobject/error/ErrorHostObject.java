/*
 * Models a script-visible error with an immutable name, message, file name, line number and stack,
 * each read through a JavaScript getter. The public four-argument constructor fixes the JavaScript
 * class to "Error" and the name to "MobiControlError". The protected constructor lets subclasses
 * choose both. Equality and hashing cover all five fields and require the exact same runtime
 * class.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.error;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

public class ErrorHostObject extends BaseClassHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "Error";
    private static final String MOBICONTROL_ERROR_NAME = "MobiControlError";

    private final String name;
    private final String message;
    private final String fileName;
    private final int lineNumber;
    private final String stack;

    /**
     * The constructor is marked as a hidden JavaScript constructor, but it throws right after the
     * super call, so instances come only from the other constructors.
     */
    @JavaScriptConstructor(hidden = true)
    public ErrorHostObject() {
        super(JAVASCRIPT_CLASS_NAME);

        throw new IllegalStateException("This hidden constructor should never be called");
    }

    public ErrorHostObject(final String message, final String fileName, final int lineNumber, final String stack) {
        this(JAVASCRIPT_CLASS_NAME, MOBICONTROL_ERROR_NAME, message, fileName, lineNumber, stack);
    }

    /**
     * Subclasses pass their own JavaScript class name and error name here; StatusedErrorHostObject
     * passes the same string for both.
     */
    protected ErrorHostObject(final String javaScriptClassName, final String name, final String message, final String fileName, final int lineNumber, final String stack) {
        super(javaScriptClassName);

        this.name = name;
        this.message = message;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.stack = stack;
    }

    @JavaScriptGetter
    public String getFileName() {
        return fileName;
    }

    @JavaScriptGetter
    public int getLineNumber() {
        return lineNumber;
    }

    @JavaScriptGetter
    public String getMessage() {
        return message;
    }

    @JavaScriptGetter
    public String getName() {
        return name;
    }

    @JavaScriptGetter
    public String getStack() {
        return stack;
    }

    /**
     * Compares the exact runtime class first, so an ErrorHostObject never equals a subclass
     * instance that has identical fields. A null field matches only null.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ErrorHostObject that = (ErrorHostObject) o;

        if (lineNumber != that.lineNumber) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (fileName != null ? !fileName.equals(that.fileName) : that.fileName != null) return false;
        return stack != null ? stack.equals(that.stack) : that.stack == null;

    }

    /**
     * Combines the four string fields, with null counting as 0, and then the line number, using
     * the usual multiplier of 31. Objects that are equal under equals therefore get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + (stack != null ? stack.hashCode() : 0);
        result = 31 * result + lineNumber;
        return result;
    }
}
