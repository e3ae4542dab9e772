package javascript.engine;

import org.mozilla.javascript.ContinuationPending;

import app.collections.NullChecks;

/**
 * Signals JavaScript to stop immediately.
 */
public final class TerminationException extends ContinuationPending {

    private final Runnable terminateAction;

    public TerminationException(final Runnable terminateAction) {
        super(null);
        NullChecks.checkNotNullParameter(terminateAction, "terminateAction");

        this.terminateAction = terminateAction;
    }

    public final Runnable getTerminateAction() {
        return terminateAction;
    }
}
