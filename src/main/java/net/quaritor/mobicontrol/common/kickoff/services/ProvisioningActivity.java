/*
 * Enrollment screen used for device-owner provisioning. It captures the admin extras from the
 * launch intent and finishes provisioning when a later intent names the setup type.
 * onCreateInternal must run first: it stores a weak reference to the activity and the admin
 * bundle, and onNewIntent passes both to ProvisioningHelper with the form's current enrollment ID.
 * Back asks for confirmation, and only a confirmed cancel reports RESULT_CANCELED and runs the
 * inherited back handling.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import app.logging.ProvisioningLogMarker;

import androidx.core.content.ContextCompat;

import enrollment2.DrawableIds;
import enrollment2.StringIds;

import provisioning2.SetupType;

import java.lang.ref.WeakReference;

import net.quaritor.mobicontrol.startup.ProvisioningHelper;
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProvisioningActivity extends EnrollmentActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProvisioningActivity.class);

    /**
     * Weak, so ProvisioningHelper can reach the activity without keeping it alive.
     */
    private WeakReference<Activity> activityWeakReference;
    /**
     * Admin extras from the launch intent; it is null until onCreateInternal runs.
     */
    private PersistableBundle adminBundle;

    PersistableBundle getAdminBundle() {
        return adminBundle;
    }

    @Override
    public void onBackPressed() {
        LOGGER.debug(ProvisioningLogMarker.MARKER, "Back pressed. Display a dialog asking if the user wants to terminate the provisioning process.");
        AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
                .setIcon(DrawableIds.drawableCheck)
                .setTitle(StringIds.stringUrlLabel)
                .setMessage(StringIds.stringCancelAction)
                .setPositiveButton(StringIds.stringHelpText, (dialog, which) -> {
                    // The result is set before the inherited back handling runs, so the caller
                    // receives RESULT_CANCELED.
                    setResult(Activity.RESULT_CANCELED);
                    dialog.dismiss();
                    ProvisioningActivity.super.onBackPressed();
                })
                .setNegativeButton(ContextCompat.getColor(this,
                                net.quaritor.mobicontrol.core.R.color.secondary_grey_text_color),
                        getResources().getString(StringIds.stringSuccessMessage), (d, w) -> d.dismiss())
                .setCancelable(true).show();
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        LOGGER.debug("onCreate");
        // These fields are set before the inherited setup, so getAdminBundle already returns the
        // extras while that setup runs.
        activityWeakReference = new WeakReference<>(this);
        adminBundle = ProvisioningHelper.getAdminExtras(getIntent());
        LOGGER.debug(ProvisioningLogMarker.MARKER, "bundle {}", adminBundle);
        super.onCreateInternal(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra's key is the simple class name of SetupType; the name found there is converted
        // by SetupType.fromName.
        SetupType type = SetupType.fromName(intent.getStringExtra(SetupType.class.getSimpleName()));
        LOGGER.debug(ProvisioningLogMarker.MARKER, "ProvisioningActivity type = {}, intent = {}", type, intent);
        // The AEDO and OOMP cases finish provisioning with the form's current enrollment ID. Any
        // other result, including a missing extra, only logs and leaves the provisioning screen
        // up.
        if (SetupType.AEDO == type) {
            ProvisioningHelper.finishAedoWithToken(activityWeakReference, adminBundle, getEnrollmentForm().getEnrollmentId());
        } else if (SetupType.OOMP == type) {
            ProvisioningHelper.finishOompWithToken(activityWeakReference, adminBundle, getEnrollmentForm().getEnrollmentId());
        } else {
            LOGGER.info(ProvisioningLogMarker.MARKER, "Desired provisioning type is still unknown. Displaying provisioning UI screen.");
        }
    }

}
