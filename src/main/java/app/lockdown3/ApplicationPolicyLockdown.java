/*
 * Makes a given component the default handler for the home intent through the Knox
 * ApplicationPolicy. It extends KioskModeLockdown but overrides applyLockdown, so the KioskMode it
 * passes up is never called by this class. The lock, restore and status methods come unchanged
 * from BaseLockdownController.
 */
package app.lockdown3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.kiosk.KioskMode;

import app.agent.QualifierAnnotation;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationPolicyLockdown extends KioskModeLockdown {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationPolicyLockdown.class);

    private final ApplicationPolicy applicationPolicy;

    @Inject
    protected ApplicationPolicyLockdown(final Context context,
                                        final PackageManager packageManager,
                                        final KioskMode kioskMode,
                                        final ApplicationPolicy applicationPolicy,
                                        final LockdownSettingsStore lockdownSettingsStore,
                                        @QualifierAnnotation final String packageName,
                                        final UiNavigator uiNavigator) {
        super(context, packageManager, kioskMode, lockdownSettingsStore, packageName, uiNavigator);
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    protected void applyLockdown(final ComponentName component) {
            final Intent homeIntent = HomeIntents.createHomeIntent();
            // Adds the same multiple-task flag that launchHome puts on its own home intent.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
             applicationPolicy.setDefaultApplication(homeIntent, component);
            } catch (SecurityException securityException) {
                LOG.error("Security Exception",securityException);
           }
     }
}
