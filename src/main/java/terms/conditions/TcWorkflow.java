/*
 * Carries out T&C decisions on the shared TcStorage. It moves the stored flag and the enrollment
 * state to pending, opens the terms screen, adds or removes the TC pending action, and shows the
 * policy-removed message box. It holds no state of its own.
 */
package terms.conditions;

import android.content.Context;

import commands.ShowMessageBoxCommand;

import app.util2.Preconditions2;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.UiNavigator;

public class TcWorkflow {

    private final Context context;
    private final ShowMessageBoxCommand notifier;
    private final TcStorage storage;
    private final TcPendingActions pendingActions;
    private final UiNavigator navigator;

    @Inject
    public TcWorkflow(final Context context, final TcStorage storage,
                      final TcPendingActions pendingActions, final ShowMessageBoxCommand notifier,
                      final UiNavigator navigator) {
        // Storage is required because every decision reads and writes it; the other dependencies
        // are not checked here.
        Preconditions2.checkNotNullWithMessage(storage, "storage parameter can't be null.");
        this.storage = storage;
        this.context = context;
        this.pendingActions = pendingActions;
        this.notifier = notifier;
        this.navigator = navigator;
    }

    protected void showTermsScreen() {
        navigator.startScreen(UiNavigator.Screen.TERMS_AND_CONDITIONS);
    }

    protected void removePendingAction() {
        pendingActions.removePendingAction();
    }

    public void handleTcDecision(final boolean show) {

        // A REJECTED flag is kept; NO_TC, ACCEPTED, pending or a missing flag all become
        // PENDING_FOR_ACCEPTANCE.
        if (storage.getTcState() != TcState.REJECTED) {
            storage.setTcState(TcState.PENDING_FOR_ACCEPTANCE);
        }

        // Moves the enrollment state to the pending state of its phase.
        // FIRST_ENROLLMENT_TC_ACCEPTED or any post-enrollment state becomes
        // POST_ENROLLMENT_TC_PENDING, and the rest become FIRST_ENROLLMENT_TC_PENDING;
        // FIRST_ENROLLMENT_TC_REJECTED, for example, becomes FIRST_ENROLLMENT_TC_PENDING.
        switch (storage.getAgentState()) {
            case FIRST_ENROLLMENT_TC_ACCEPTED:
            case POST_ENROLLMENT_TC_PENDING:
            case POST_ENROLLMENT_TC_ACCEPTED:
            case POST_ENROLLMENT_TC_REJECTED:
                storage.setAgentState(EnrollmentTcState.POST_ENROLLMENT_TC_PENDING);
                break;
            case BEFORE_TC_STATUS_KNOWN:
            case FIRST_ENROLLMENT_TC_PENDING:
            case FIRST_ENROLLMENT_TC_REJECTED:
                storage.setAgentState(EnrollmentTcState.FIRST_ENROLLMENT_TC_PENDING);
                break;
            default:
                break;
        }

        // The screen opens when the caller asks for it or when main-visible is stored as true.
        if (show || storage.isMainVisible()) {
            // Show screen
            showTermsScreen();
        }
    }

    protected void addPendingAction() {
        pendingActions.addPendingAction();
    }

    protected void showRemovedDialog() {
        final String message = context.getString(R.string.tc_removed_dialog_text);
        final String[] args = {message};
        // The localized removal text is passed as the only argument to the message-box command.
        notifier.execute(args);
    }
}
