/*
 * Thrown by host code to stop a script at once. It carries a non-null action, which RhinoEngine
 * puts on an OK result and JavaScriptExecutor runs after finishing the scope.
 */
package javascript.engine;

import org.mozilla.javascript.ContinuationPending;

import kotlin.jvm.internal.Intrinsics;

/**
 * Signals JavaScript to stop immediately.
 */
public final class TerminationException extends ContinuationPending {

    private final Runnable terminateAction;

    public TerminationException(final Runnable terminateAction) {
        // There is no continuation state, so null is passed to the superclass.
        super(null);
        Intrinsics.checkNotNullParameter(terminateAction, "terminateAction");

        this.terminateAction = terminateAction;
    }

    public final Runnable getTerminateAction() {
        return terminateAction;
    }
}
