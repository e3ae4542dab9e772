/*
 * Splash screen that starts provisioning from the admin extras. It loads toggle settings from
 * those extras, runs base creation, and then passes the same extras to
 * ProvisioningHelper.dispatchProvisioning. Depending on the PROVISIONING_MODE extra, that call may
 * set a result and finish this activity. Startup control is handed to a ProvisioningLauncher.
 */
package net.quaritor.mobicontrol.startup;

import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import app.logging.ProvisioningLogMarker;

import app.kickoff.ProvisioningLauncher;

import app.uri.HandlerScheduler;

import java.lang.ref.WeakReference;

import app.splash.SplashAwaiter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.toggle.ToggleBundleLoader;
import wifi.toggle.ToggleManager;

public final class OompProvisioningSplashActivity extends BaseSplashActivity {

    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(OompProvisioningSplashActivity.class);

    @Override
    protected SplashAwaiter createStartupController() {
        // The launcher's scheduler uses a Handler bound to the Looper of the thread creating the
        // controller.
        return new ProvisioningLauncher(this, new HandlerScheduler(new Handler()));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        PersistableBundle adminBundle = ProvisioningHelper.getAdminExtras(getIntent());
        LOGGER.debug(ProvisioningLogMarker.MARKER, "adminBundle {}", adminBundle);
        ToggleBundleLoader.loadFromBundle(ToggleManager.getInstance(), adminBundle);
        super.onCreate(bundle);
        // Passed as a WeakReference, so the helper takes no action if the activity has already
        // been collected. Dispatch runs after super.onCreate, so the activity is fully created
        // before it may be finished.
        ProvisioningHelper.dispatchProvisioning(new WeakReference<>(this), adminBundle);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
