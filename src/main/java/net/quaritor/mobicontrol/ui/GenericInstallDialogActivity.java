/*
 * Overrides the OK handler and the text setup of a policy dialog activity. Pressing OK installs
 * the package named by the launching intent's "packageName" extra into internal memory.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity holding the application install dialog. When the user accepts,
 * the application named in the intent is installed.
 */
public class GenericInstallDialogActivity extends PolicyDialogActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericInstallDialogActivity.class);

    @Inject
    private ApplicationInstallationService applicationInstallationService;

    @Override
    protected void onMessageBoxOkPressed() {
        try {
            // A missing extra gives null, which is passed to the installation service as it is.
            final String packageNameToInstall = getIntent().getStringExtra("packageName");
            LOGGER.info("- installing the application: {}", packageNameToInstall);
            applicationInstallationService.installApplication(packageNameToInstall, StorageType.INTERNAL_MEMORY);
        } catch (ApplicationServiceException e) {
            // An install failure is only logged; the user sees no error here.
            LOGGER.error("- failed!", e);
        }
    }

    @Override
    protected void setTextMessages(MessageBoxDialog messageBox) {
        // Title and message are fixed strings, so the dialog does not show the package name.
        messageBox.setTitle(getString(net.quaritor.mobicontrol.core.R.string.str_install_generic_dialog_title));
        messageBox.setMessage(getString(net.quaritor.mobicontrol.core.R.string.str_install_generic_dialog_message));
    }
}
