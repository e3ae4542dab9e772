/*
 * Asks the system to uninstall the package named in the starting Intent, and clears the pending
 * uninstallation request once that package is gone. If the package is already absent,
 * onCreateInternal skips the system dialog and cleans up at once. Otherwise it opens the platform
 * delete screen, and onActivityResult checks the package again instead of trusting the result
 * code.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UninstallApplicationActivity extends BaseFragmentActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(UninstallApplicationActivity.class);

    @Inject
    private ApplicationInstallationService applicationInstallationService;
    @Inject
    private GenericProgramControlProcessor programControlProcessor;

    private String packageName;

    /**
     * A failed lookup counts as not installed, so both callers then clean up the request.
     */
    private boolean isApplicationInstalled() {
        try {
            return applicationInstallationService.isApplicationInstalled(packageName);
        } catch (ApplicationServiceException e) {
            LOGGER.debug("- failed to check if application installed {}", packageName, e);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOGGER.debug("- begin - resultCode: {}", resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Checks the installation state again instead of reading resultCode, so cleanup happens
        // only when the package has actually disappeared.
        if (isApplicationInstalled()) {
            LOGGER.debug("- application '{}' was not uninstalled", packageName);
        } else {
            LOGGER.debug("- application '{}' was uninstalled", packageName);
            programControlProcessor.cleanupUninstallationRequest(packageName);
        }

        finish();
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        LOGGER.debug("- begin");

        packageName = getIntent().getExtras().getString("packageName");

        if (isApplicationInstalled()) {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

            // Request code 0 is never examined in onActivityResult.
            startActivityForResult(uninstallIntent, 0);
        } else {
            programControlProcessor.cleanupUninstallationRequest(packageName);
            finish();
        }

        LOGGER.debug("- end");
    }
}
