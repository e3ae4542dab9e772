package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util2.Preconditions2;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;

import toast.ToastManager;

/**
 * This receiver tracks removal requests for email settings.
 * When all settings are removed, or the removed settings id matches
 * the matcher id of the current activity, dismiss the activity.
 */
public class PendingActionReceiver extends BroadcastReceiverWrapper {

    private final ModalActivity modalActivity;

    private final ToastManager toastManager;

    private String matcherId;

    /**
     * modalActivity is checked here so that a null fails at construction rather than on the first
     * broadcast.
     */
    public PendingActionReceiver(ModalActivity modalActivity, ToastManager toastManager) {
        Preconditions2.checkNotNullWithMessage(modalActivity, "modalActivity parameter can't be null.");
        this.modalActivity = modalActivity;
        this.toastManager = toastManager;
    }

    public String getMatcherId() {
        return matcherId;
    }

    @Override
    public void onProcess(Context context, Intent intent) {
        // if we get a deletion request for all accounts
        if (intent.getAction().equals("net.quaritor.mobicontrol.policy.messagebus.removeAll")) {
            // removeAll dismisses the activity regardless of matcherId.
            removeInvalidActivity();
        } else if (intent.getAction().equals("net.quaritor.mobicontrol.policy.messagebus.remove")) {
            Bundle extras = intent.getExtras();
            String emailSettingsId = extras.getString("emailSettingsId");

            // intent accepted only if deletion request is for the current activity
            if (null != matcherId && matcherId.equals(emailSettingsId)) {
                removeInvalidActivity();
            }
        }
    }

    /**
     * The toast is shown before the activity finishes.
     */
    protected void removeInvalidActivity() {
        toastManager.showToast(R.string.str_email_invalid_config_removed);
        modalActivity.finish();
    }

    public void setMatcherId(String matcherId) {
        this.matcherId = matcherId;
    }
}
