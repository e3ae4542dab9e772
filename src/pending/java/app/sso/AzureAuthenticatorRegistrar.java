/*
 * Extends the standard registrar with a shared-device path that hands the user to the
 * authenticator app. handleResult first requires registerIfReady to succeed. In shared mode it
 * checks the stored server version against 15.7 and either launches the authenticator or shows the
 * not-supported-on-server dialog; otherwise it defers to the parent's interactive flow.
 * isValidRequest reports shared-mode devices invalid before the parent's heartbeat check can run.
 */
package app.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.remotecontrol.ServerVersionStore;
import app.util2.PackageInspector;
import app.util2.ValueLookup;
import app.version.VersionNumber;

import azure.compliance.AzureConditionalAccessManager;

import com.google.inject.Inject;

import compliance.azure.AzureHeartbeatScheduler;

import exceptions.WrappedException;

import java.util.concurrent.Executor;

/**
 * Handles SSO registration using the Microsoft Authenticator app.
 **/
public final class AzureAuthenticatorRegistrar extends AzureDeviceRegistrar {

    /**
     * The stored server version string is split on dots and compared with this; with an "at least"
     * comparison "15.8" passes, while "15.6" leads to the not-supported-on-server dialog.
     */
    private static final VersionNumber minimumVersion = VersionNumber.Companion.of(15, 7);

    /**
     * The same messenger and registrar that are passed to the parent, kept here because the
     * parent's fields are private.
     */
    private final AzureAuthMessenger resultHandler2;
    private final PackageManager packageManager;
    private final ServerVersionStore serverVersionPreference;
    private final AzureSsoRegistrar utilities2;

    @Inject
    public AzureAuthenticatorRegistrar(Context context,
                                       AzureAuthMessenger authenticationResultHandler,
                                       AzureSsoRegistrar authenticationUtilities,
                                       AzureAuthConfigWriter configurationGenerator,
                                       PackageInspector packageInfoRetriever,
                                       PackageManager packageManager,
                                       ServerVersionStore serverVersionPreference,
                                       AzureConditionalAccessManager authenticationStorage,
                                       AzureHeartbeatScheduler heartbeatScheduler,
                                       ValueLookup deviceStorageProvider,
                                       Executor executor) {
        super(context, authenticationResultHandler, authenticationStorage, authenticationUtilities, configurationGenerator, heartbeatScheduler,
                deviceStorageProvider, executor, packageInfoRetriever);
        this.resultHandler2 = authenticationResultHandler;
        this.utilities2 = authenticationUtilities;
        this.packageManager = packageManager;
        this.serverVersionPreference = serverVersionPreference;
    }

    private void launchAuthenticatorApp(Activity activity) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; that case shows the generic error dialog instead.
        final Intent intent = packageManager.getLaunchIntentForPackage(AUTHENTICATOR_PACKAGE);
        if (intent != null) {
            activity.startActivity(intent);
            // Closes the current activity so it does not stay behind the launched app.
            activity.finish();
        } else {
            resultHandler2.showGenericError(activity);
        }
    }

    private boolean isSharedDeviceMode() {
        return utilities2.isSharedDeviceMode();
    }

    private boolean hasSupportedServerVersion() {
        String version = serverVersionPreference.readVersion();
        return VersionNumber.Companion.parse(version, "\\.").isAtLeast(minimumVersion);
    }

    @Override
    public void handleResult(Activity parentActivity, String tenantId) {
        if (!utilities2.registerIfReady(parentActivity)) {
            return;
        }
        if (isSharedDeviceMode()) {
            if (hasSupportedServerVersion()) {
                launchAuthenticatorApp(parentActivity);
            } else {
                resultHandler2.showSharedModeNotSupportedOnServer(parentActivity);
            }
        } else {
            super.handleResult(parentActivity, tenantId);
        }
    }

    @Override
    public boolean isValidRequest(String tenantId) throws WrappedException {
        // Short-circuits in shared mode, so none of the parent's heartbeat side effects
        // (notifications, clearing compliance info, cancelling the heartbeat) run.
        return !isSharedDeviceMode() && super.isValidRequest(tenantId);
    }
}
