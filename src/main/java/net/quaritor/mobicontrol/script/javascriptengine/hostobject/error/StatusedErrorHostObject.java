/*
 * Extends the script error with an enum status code, wrapped once in an EnumValueHostObject and
 * exposed through a getter. The error name is set to the JavaScript class name itself. Equality
 * and hashing add the wrapped status code on top of the parent's five fields.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.error;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

public class StatusedErrorHostObject<E extends Enum<E>> extends ErrorHostObject {
    private final EnumValueHostObject<E> statusCode;

    public StatusedErrorHostObject(final String javaScriptClassName, final E statusCode, final String message, final String fileName,
                                   final int lineNumber, final String stack) {
        super(javaScriptClassName, javaScriptClassName, message, fileName, lineNumber, stack);

        this.statusCode = new EnumValueHostObject<>(statusCode);
    }

    @JavaScriptGetter
    public EnumValueHostObject<E> getStatusCode() {
        return statusCode;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The parent check already enforces the exact runtime class and compares the base fields,
        // so only the status code is compared here.
        if (!super.equals(o)) return false;

        final StatusedErrorHostObject that = (StatusedErrorHostObject) o;

        return statusCode != null ? statusCode.equals(that.statusCode) : that.statusCode == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (statusCode != null ? statusCode.hashCode() : 0);
        return result;
    }

    /**
     * The implicit super() call runs the parent's no-argument constructor, which throws first.
     * Either way, construction ends with IllegalStateException.
     */
    public StatusedErrorHostObject() {
        throw new IllegalStateException("This hidden constructor should never be called");
    }
}
