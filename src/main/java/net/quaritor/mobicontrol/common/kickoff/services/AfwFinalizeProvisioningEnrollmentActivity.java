/*
 * Asks the user to confirm before ending provisioning when Back is pressed, and otherwise only
 * logs lifecycle events on top of EnrollmentActivity. The back handler shows a cancelable dialog.
 * Confirming enables factory reset through the injected WipeOperations and closes the dialog. The
 * other button only closes the dialog.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import app.logging.ProvisioningLogMarker;

import androidx.core.content.ContextCompat;

import device.control.DeviceCommandException;
import device.control.WipeOperations;

import enrollment2.DrawableIds;
import enrollment2.StringIds;

import com.google.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfwFinalizeProvisioningEnrollmentActivity extends EnrollmentActivity {

    /**
     * Empty holder with no members; it adds nothing to the activity's behaviour.
     */
    public static final Companion Companion = new Companion(null);

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwFinalizeProvisioningEnrollmentActivity.class);

    /**
     * Injected field, so it is null until injection has run; onBackPressed's confirm action
     * depends on it.
     */
    @Inject
    private WipeOperations deviceWipeManager;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        LOGGER.debug(ProvisioningLogMarker.MARKER, "Back pressed. Display a dialog asking if the user wants to terminate the provisioning process.");
        AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
                .setIcon(DrawableIds.drawableCheck)
                .setTitle(StringIds.stringUrlLabel)
                .setMessage(StringIds.stringCancelAction)
                .setPositiveButton(StringIds.stringHelpText, (dialog, which) -> {
                    LOGGER.debug(ProvisioningLogMarker.MARKER, "Back pressed. factory reset device.");
                    // A DeviceCommandException is logged and not rethrown, so the dialog is still
                    // dismissed when enabling factory reset fails.
                    try {
                        deviceWipeManager.setFactoryResetEnabled(true);
                    } catch (DeviceCommandException e) {
                        LOGGER.error(ProvisioningLogMarker.MARKER, "Failed to enable factory reset", e);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(ContextCompat.getColor(this,
                                net.quaritor.mobicontrol.core.R.color.secondary_grey_text_color),
                        getResources().getString(StringIds.stringSuccessMessage), (d, w) -> d.dismiss())
                .setCancelable(true).show();
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        LOGGER.debug(ProvisioningLogMarker.MARKER, "on Create called");
    }

    @Override
    protected void onDestroyInternal() {
        super.onDestroyInternal();
        LOGGER.debug(ProvisioningLogMarker.MARKER, "finished");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOGGER.debug(ProvisioningLogMarker.MARKER, "on new intent called");
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Public entry that delegates to the private constructor; the marker argument is not used.
         */
        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
