/*
 * Immutable pairing of an ExecutionResult with a description, plus shared constants for each
 * result type. Success and stop decisions come from flags on the result type, and equality looks
 * only at the type.
 */
package app.script;

import java.io.Serializable;

public class ScriptResult implements Serializable {

    private final String description;
    private final ExecutionResult resultType;

    /**
     * Each constant's description is the result type's toString text.
     */
    public static final ScriptResult FAILED = fromResultType(ExecutionResult.FAILED);
    public static final ScriptResult OK = fromResultType(ExecutionResult.OK);
    public static final ScriptResult OK_NEEDS_RESTART = fromResultType(ExecutionResult.OK_NEEDS_RESTART);
    public static final ScriptResult TERMINATED = fromResultType(ExecutionResult.TERMINATED);
    public static final ScriptResult ABORTED = fromResultType(ExecutionResult.ABORTED);
    public static final ScriptResult NOT_EXECUTABLE = fromResultType(ExecutionResult.NOT_EXECUTABLE);
    public static final ScriptResult NO_RESULT = fromResultType(ExecutionResult.NO_RESULT);

    public ScriptResult(final String description, final ExecutionResult resultType) {
        this.description = description;
        this.resultType = resultType;
    }

    public static ScriptResult fromDescriptionAndResult(String description, ExecutionResult resultType) {
        return new ScriptResult(description, resultType);
    }

    public static ScriptResult fromResultType(final ExecutionResult resultType) {
        return new ScriptResult(resultType.toString(), resultType);
    }

    public boolean isSuccessful() {
        return resultType.isSuccessfulFlag();
    }

    public boolean shouldStopExecution() {
        return resultType.isStopExecutionFlag();
    }

    public String getDescription() {
        return description;
    }

    public ExecutionResult getResultType() {
        return resultType;
    }

    /**
     * Equality ignores the description, so new ScriptResult("disk full", ExecutionResult.FAILED)
     * equals FAILED; hashCode uses the same field, so hashed collections agree.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final ScriptResult other = (ScriptResult) o;
        return resultType == other.resultType;
    }

    @Override
    public int hashCode() {
        // A null type hashes to 0, which matches equals, since two null types compare equal.
        return (resultType != null) ? resultType.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ScriptResult{" +
                "description='" + description + '\'' +
                ", resultType=" + resultType +
                '}';
    }
}
