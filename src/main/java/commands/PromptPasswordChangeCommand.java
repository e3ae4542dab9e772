/*
 * Handles the promptpasswordchange script command. It builds a password-reset pending action from
 * the Android Context via PasswordPolicyNotificationManager and adds it to PendingActionManager.
 * Arguments are ignored, and OK is returned once the action has been added.
 */
package commands;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyNotificationManager;

import app.pending.PendingActionManager;
import app.script.CommandRunner;
import app.script.ScriptResult;

public class PromptPasswordChangeCommand implements CommandRunner {

    public static final String PROMPT_PASSWORD_CHANGE = "promptpasswordchange";
    /**
     * The Context is kept only to build the pending action.
     */
    private final Context context;
    private final PendingActionManager pendingActionManager;

    @Inject
    public PromptPasswordChangeCommand(final Context context, final PendingActionManager pendingActionManager) {
        this.context = context;
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {
        pendingActionManager.addPendingAction(PasswordPolicyNotificationManager.createPasswordResetPendingAction(context));
        return ScriptResult.OK;
    }
}
