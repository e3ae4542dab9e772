/*
 * Pending-action dialog for password policy. Pressing OK opens the system set-new-password screen.
 * When that screen returns, the fragment checks compliance and, if the password complies, posts a
 * success status on the message bus. Its two @Inject fields are filled through the global injector
 * in onViewCreated, so they are null until the view exists.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;

import policy.feature.ApplyResult;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

public class AfwCertifiedPasswordPolicyPendingActionFragment extends BasePasswordPolicyPendingActionFragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwCertifiedPasswordPolicyPendingActionFragment.class);
    private static final int REQUEST_SET_NEW_PASSWORD = 1;

    @Inject
    private PasswordPolicyNotificationManager passwordPolicyNotificationManager;
    @Inject
    private MessageBus messageBus;

    protected int getRequestCode() {
        return REQUEST_SET_NEW_PASSWORD;
    }

    @Override
    protected void onMessageBoxOkPressed() {
        // Request code 1 lets onActivityResult tell this launch apart from other results.
        startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), REQUEST_SET_NEW_PASSWORD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is dismissed first, whatever the outcome, because automatic closing is turned
        // off below.
        dismiss();

        // resultCode and data are not read; compliance is checked directly. So a cancelled screen
        // still reports success if the current password already complies.
        if (requestCode == getRequestCode()) {
            try {
                boolean isCompliant = passwordPolicyNotificationManager.checkPolicyCompliance();
                LOGGER.debug("isPolicyCompliant: {} for requestCode: {}",
                        isCompliant, requestCode);

                // If the password does not comply, or the check throws, no message is sent.
                if (isCompliant) {
                    updatePasswordPolicyStatusSuccess();
                }
            } catch (PasswordPolicyException e) {
                LOGGER.debug("Failed to check password policy compliance");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        InjectorAccess.getInjector().injectMembers(this);
    }

    private void updatePasswordPolicyStatusSuccess() {
        LOGGER.debug("send UPDATE_PASSWORD_POLICY_STATUS {}", ApplyResult.SUCCESS);
        MessageBundle bundle = new MessageBundle();
        bundle.put("status", ApplyResult.SUCCESS);
        // Sends SUCCESS under the key "status", with an empty second argument.
        messageBus.send(new Message2("net.quaritor.mobicontrol.UPDATE_PASSWORD_POLICY_STATUS", "", bundle));
    }

    @Override
    protected boolean shouldCloseDialogAutomatically() {
        return false;
    }
}
