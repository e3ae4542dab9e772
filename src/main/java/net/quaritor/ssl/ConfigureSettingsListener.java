package net.quaritor.ssl;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

/**
 * The answer to the date dialog shown for a certificate that is expired or not yet valid: "yes"
 * opens the device's date and time settings so that the clock can be corrected; the certificate
 * itself is not trusted.
 */
public class ConfigureSettingsListener implements TrustDialogActionListener {
    private final Activity activity;
    private final ApplicationStartManager applicationStartManager;

    public ConfigureSettingsListener(Activity activity, ApplicationStartManager applicationStartManager) {
        this.activity = activity;
        this.applicationStartManager = applicationStartManager;
    }

    @Override
    public void onClickYes(X509Certificate cert) {
        applicationStartManager.startApplication(activity, new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    @Override
    public void onClickNo() {
        // nothing to undo: the certificate was not trusted
    }
}
