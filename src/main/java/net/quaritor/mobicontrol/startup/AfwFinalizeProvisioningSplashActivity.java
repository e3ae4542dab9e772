/*
 * Splash screen for the final provisioning step. On create, it loads toggle settings from the
 * provisioning admin extras before the base activity is created. On each resume, it records the
 * admin-compliance-window state when it was launched with the policy-compliance action. Startup
 * itself is handed to an AfwProvisioningFlow built from this activity and its intent. onReady only
 * logs, so the activity is not finished at that point.
 */
package net.quaritor.mobicontrol.startup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import app.logging.ProvisioningLogMarker;

import agent.storage.DeviceStorageFactory;
import agent.storage.ProvisioningStateStore;

import app.kickoff.AfwProvisioningFlow;

import app.uri.HandlerScheduler;

import app.splash.SplashAwaiter;

import wifi.toggle.ToggleBundleLoader;
import wifi.toggle.ToggleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AfwFinalizeProvisioningSplashActivity extends BaseSplashActivity {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwFinalizeProvisioningSplashActivity.class);

    @Override
    protected SplashAwaiter createStartupController() {
        LOGGER.debug(ProvisioningLogMarker.MARKER, "Create finalize provisioning splash activity controller");
        Object companion = AfwProvisioningFlow.Companion;
        Intent intent = getIntent();
        // new Handler() binds to the Looper of the thread calling this method, so the flow's
        // scheduler posts work to that thread.
        return new AfwProvisioningFlow(this, intent,
                new HandlerScheduler(new Handler()),
                new DeviceStorageFactory(this));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        PersistableBundle adminBundle = ProvisioningHelper.getAdminExtras(getIntent());
        LOGGER.debug(ProvisioningLogMarker.MARKER, "adminBundle {}", adminBundle);
        // Toggles are loaded before super.onCreate, so anything the base class starts during
        // creation already sees them.
        ToggleBundleLoader.loadFromBundle(ToggleManager.getInstance(), adminBundle);
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        // The state is stored before super.onResume runs, and is written again on every resume
        // while the action matches.
        setProvisioningState();
        super.onResume();
    }

    private void setProvisioningState() {
        String action = getIntent().getAction();
        LOGGER.debug(ProvisioningLogMarker.MARKER, "intent action = {}", action);

        // This is the platform's admin policy compliance action. Any other action, or a null one,
        // leaves the stored state unchanged.
        if ("android.app.action.ADMIN_POLICY_COMPLIANCE".equals(action)) {
            ProvisioningHelper.setProvisioningState(this, ProvisioningStateStore.ProvisioningState.IN_ADMIN_COMPLIANCE_WINDOW);
            LOGGER.debug(ProvisioningLogMarker.MARKER, "admin compliance window is active");
        }
    }

    @Override
    public void onReady() {
        LOGGER.debug(ProvisioningLogMarker.MARKER, "Don't finish splash activity");
    }

    /**
     * Empty holder with a private constructor; the static Companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
