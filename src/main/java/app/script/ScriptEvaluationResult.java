/*
 * Immutable value pairing a ScriptResult status with an optional evaluated value and an optional
 * Runnable for termination. Instances come from the public constructor or from the static
 * factories. The factories all go through Companion.ofAll and fill the omitted parts with null.
 * Lombok adds getScriptResult, getResultObject, getTerminationAction and toString beside the
 * getStatus, getResultValue and getTerminationHandler accessors.
 */
package app.script;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * This class holds the result of script execution. It is different from {@link ScriptResult}. This class can hold
 * the evaluated value when the command being executed generates any result value.
 */
@lombok.Getter
@lombok.ToString
public final class ScriptEvaluationResult {

    private final ScriptResult scriptResult;
    private final Object resultObject;
    private final Runnable terminationAction;

    @SuppressWarnings("unused")
    public static ScriptEvaluationResult fromStatus(ScriptResult status) {
        return Companion.ofStatus(status);
    }

    @SuppressWarnings("unused")
    public static ScriptEvaluationResult fromStatusAndResult(ScriptResult status, Object resultValue) {
        return Companion.ofStatusAndResult(status, resultValue);
    }

    @SuppressWarnings("unused")
    public static ScriptEvaluationResult fromStatusResultAndAction(ScriptResult status, Object resultValue, Runnable terminationAction) {
        return Companion.ofAll(status, resultValue, terminationAction);
    }

    public ScriptEvaluationResult(ScriptResult scriptResult, Object resultObject, Runnable terminationAction) {
        this.scriptResult = scriptResult;
        this.resultObject = resultObject;
        this.terminationAction = terminationAction;
    }

    /**
     * Mask bit 2 nulls the result value and bit 4 nulls the termination action, and the marker is
     * ignored. Bit 1 is not checked, so the status is always taken as passed. Mask 6 gives status,
     * null, null.
     */
    public ScriptEvaluationResult(ScriptResult scriptResult, Object resultObject, Runnable terminationAction, int mask, DefaultConstructorMarker marker) {
        this(scriptResult, (mask & 2) != 0 ? null : resultObject, (mask & 4) != 0 ? null : terminationAction);
    }

    /**
     * Here a set bit keeps the existing field instead: mask 1 keeps the status and takes the
     * result value and termination action from the arguments.
     */
    public static ScriptEvaluationResult copy$default(ScriptEvaluationResult result, ScriptResult scriptResult, Object resultObject, Runnable terminationAction, int mask, Object marker) {
        return result.copy((mask & 1) != 0 ? result.scriptResult : scriptResult, (mask & 2) != 0 ? result.resultObject : resultObject, (mask & 4) != 0 ? result.terminationAction : terminationAction);
    }

    public final ScriptEvaluationResult copy(ScriptResult scriptResult, Object resultObject, Runnable terminationAction) {
        return new ScriptEvaluationResult(scriptResult, resultObject, terminationAction);
    }

    public ScriptResult getStatus() {
        return scriptResult;
    }

    public Object getResultValue() {
        return resultObject;
    }

    public Runnable getTerminationHandler() {
        return terminationAction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScriptEvaluationResult)) {
            return false;
        }
        ScriptEvaluationResult other = (ScriptEvaluationResult) o;
        // Compares all three fields null-safely; termination actions are compared with their own
        // equals.
        return Intrinsics.areEqual(scriptResult, other.scriptResult)
                && Intrinsics.areEqual(resultObject, other.resultObject)
                && Intrinsics.areEqual(terminationAction, other.terminationAction);
    }

    @Override
    public int hashCode() {
        // Requires a non-null status, while a null value or action contributes 0. Fields that are
        // equal under equals give equal hashes.
        int result = scriptResult.hashCode() * 31;
        result = (result + (resultObject == null ? 0 : resultObject.hashCode())) * 31;
        return result + (terminationAction == null ? 0 : terminationAction.hashCode());
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Same rule as the mask constructor: bit 2 and bit 4 turn the result and the handler into
         * null.
         */
        public static ScriptEvaluationResult ofAll$default(Companion companion, ScriptResult status, Object result, Runnable terminationHandler, int mask, Object marker) {
            return companion.ofAll(status, (mask & 2) != 0 ? null : result, (mask & 4) != 0 ? null : terminationHandler);
        }

        public final ScriptEvaluationResult ofStatus(ScriptResult status) {
            return ofAll(status, null, null);
        }

        public final ScriptEvaluationResult ofStatusAndResult(ScriptResult status, Object resultValue) {
            return ofAll(status, resultValue, null);
        }

        public final ScriptEvaluationResult ofAll(ScriptResult status, Object result, Runnable terminationHandler) {
            return new ScriptEvaluationResult(status, result, terminationHandler);
        }
    }
}
