/*
 * Finishes device provisioning without showing any UI. If the admin runs in a managed profile, it
 * enables that profile. It then stores the admin extras bundle from the launch intent and
 * registers the provisioned observer. Finally, it returns the launch intent as an OK result and
 * closes.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;

import app.kickoff.AdminBundleStorage;
import app.kickoff.ProvisionedObserverRegistrar;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinalizeProvisioningModeActivity extends BaseFragmentActivity {

    @Inject
    @Admin
    private ComponentName admin;

    @Inject
    private AdminBundleStorage afwAdminExtrasBundleStorage;

    @Inject
    private ProvisionedObserverRegistrar afwSetupWizardCompleteSender;

    @Inject
    private DevicePolicyManager devicePolicyManager;

    private static final Logger LOGGER = LoggerFactory.getLogger(FinalizeProvisioningModeActivity.class);

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        LOGGER.debug("Finalizing provisioning");
        // Enabling the profile only when the admin is inside a managed profile makes the work
        // profile visible.
        if (devicePolicyManager.isManagedProfile(admin)) {
            LOGGER.debug("Make work profile visible");
            devicePolicyManager.setProfileEnabled(admin);
        }
        saveProvisioningAdminExtrasBundle();
        afwSetupWizardCompleteSender.registerObserver();

        Intent launchIntent = getIntent();
        finishWithIntent(launchIntent);
    }

    /**
     * The URI grant flags are stripped so the returned intent passes no read or write URI
     * permissions back to the caller.
     */
    private void finishWithIntent(Intent intent) {
        intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void saveProvisioningAdminExtrasBundle() {
        LOGGER.debug("saving admin bundle");
        Intent currentIntent = getIntent();
        // A missing extra gives null, which fails the instanceof check, so only a warning is
        // logged.
        Parcelable adminExtras = currentIntent.getParcelableExtra(android.app.admin.DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        if (adminExtras instanceof PersistableBundle) {
            afwAdminExtrasBundleStorage.save((PersistableBundle) adminExtras);
        } else {
            LOGGER.warn("could not save Parcelable {}", adminExtras);
        }
    }
}
