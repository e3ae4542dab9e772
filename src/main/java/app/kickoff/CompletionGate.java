/*
 * An abstract gate that calls onComplete when completion has been flagged and either the setup
 * wizard is done or no setup wizard notice was required. Marking the setup wizard done also flags
 * completion through onSetupWizardDone. tryComplete rechecks after each mark.
 */
package app.kickoff;

public abstract class CompletionGate {
    private boolean completeFlagged;
    private boolean setupWizardDone;
    private boolean notificationRequired;

    synchronized void tryComplete() {
        if (completeFlagged && (setupWizardDone || !notificationRequired))
            onComplete();
    }

    void onSetupWizardDone() {
        markComplete();
    }

    synchronized void markComplete() {
        completeFlagged = true;
        tryComplete();
    }

    synchronized void markSetupWizardDone() {
        setupWizardDone = true;
        onSetupWizardDone();
    }

    synchronized void requireSetupWizard() {
        // This does not recheck the gate; it only affects marks made after it.
        notificationRequired = true;
    }

    protected abstract void onComplete();
}
