/*
 * Adds and removes one kind of pending action, the password reset token prompt, whose title and
 * description come from string resources through the injected context. Both methods go through the
 * pending action manager held by the base class.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import app.pending.PendingActionManager;
import app.pending.PendingActionManagerAccess;
import app.pending.PendingAction;
import app.pending.PendingActionType;

public class PasswordResetTokenNotificationManager extends PendingActionManagerAccess {

    private final Context context;

    /**
     * Constructs an instance using the supplied pending action manager.
     *
     * @param pendingActionManager client's pending action manager
     */
    @Inject
    public PasswordResetTokenNotificationManager(Context context,
                                                 PendingActionManager pendingActionManager) {
        super(pendingActionManager);
        this.context = context;
    }

    /**
     * Deletes every pending action of the PASSWORD_RESET_TOKEN type, so entries added more than
     * once are all cleared by one call.
     */
    public void removeResetTokenNotification() {
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_RESET_TOKEN);
    }

    public void showResetTokenNotification() {
        PendingAction pendingAction = new PendingAction(
                PendingActionType.PASSWORD_RESET_TOKEN,
                context.getString(R.string.pending_password_reset_token_title),
                context.getString(R.string.pending_password_reset_token_description)
        );
        // The action is added without first checking for an existing one of the same type.
        getPendingActionManager().addPendingAction(pendingAction);
    }
}
