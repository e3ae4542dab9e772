/*
 * Builds a script-visible callback result that pairs a caller-specific status enum with a coarse
 * `GenericStatus` of success, failure or timeout. The success, failure and timeout getters read
 * only the `GenericStatus`. The wrapped `statusCode` is exposed directly as a script property.
 * Equality and hashing combine both fields, and script-side equivalence checks reuse `equals`.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback;

import jscallback.CallbackStatus;
import jscallback.CallbackArgument;

import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;

/**
 * JavaScript value object extending hosted {@link CallbackArgument}.
 * @param <E> A callback status code.
 */
@Deprecated
public class CallbackArgumentHostObject<E extends Enum<E> & CallbackStatus> extends BaseHostObject implements CallbackArgument {

    public static final String JAVASCRIPT_CLASS_NAME = "CallbackArgument";

    @JavaScriptProperty public final EnumValueHostObject<E> statusCode; // NOPMD ImmutableField java:S1444

    private final GenericStatus genericStatus;

    /**
     * Maps the flag to SUCCESS or FAILURE, so TIMED_OUT can only come from the two-argument
     * constructor. The check runs after delegation and rejects a status code whose own success
     * flag disagrees with `isSuccessful`. A "none" code is accepted with either flag.
     */
    public CallbackArgumentHostObject(final E statusCode, final boolean isSuccessful) {
        this(statusCode, isSuccessful ? GenericStatus.SUCCESS : GenericStatus.FAILURE);
        Preconditions.checkExpression(statusCode.isNone() || statusCode.isSuccessful() == isSuccessful,
                "Status code incompatible with isSuccessful");
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        // Uses a raw cast because only the two fields are compared; a matching runtime class is
        // enough for that.
        final CallbackArgumentHostObject that = (CallbackArgumentHostObject)o;

        // Compares the `GenericStatus` by identity, which is valid for enum constants. The status
        // code is compared through its wrapper's `equals`.
        return ((genericStatus == that.genericStatus) && statusCode.equals(that.statusCode));
    }

    @Override
    public Object equivalentValues(final Object value) {
        // Answers the engine's equivalence query with the same rule as `equals`, boxed as a
        // `Boolean`.
        return equals(value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that `equals` compares, which keeps the two methods
        // consistent.
        int result = genericStatus.hashCode();
        result = (31 * result) + statusCode.hashCode();
        return result;
    }

    @JavaScriptGetter("isFailed")
    public boolean isFailed() {
        // TIMED_OUT counts as failed here as well, because its success flag is false.
        return !genericStatus.isSuccessful();
    }

    @JavaScriptGetter("isSuccessful")
    public boolean isSuccessful() {
        return genericStatus.isSuccessful();
    }

    @JavaScriptGetter("isTimedOut")
    public boolean isTimedOut() {
        return (genericStatus == GenericStatus.TIMED_OUT);
    }

    public CallbackArgumentHostObject(final E statusCode, final GenericStatus genericStatus) {
        super(JAVASCRIPT_CLASS_NAME);
        this.genericStatus = genericStatus;
        this.statusCode = new EnumValueHostObject<>(statusCode);
    }

    /**
     * SUCCESS is the only constant whose success flag is true, so the success and failure getters
     * split on that constant alone.
     */
    public enum GenericStatus {
        SUCCESS(true), FAILURE(false), TIMED_OUT(false);

        private final boolean isSuccessful;

        GenericStatus(final boolean isSuccessful) {
            this.isSuccessful = isSuccessful;
        }

        public boolean isSuccessful() {
            return isSuccessful;
        }
    }

}
