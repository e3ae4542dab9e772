/*
 * Locks the device with Knox kiosk mode: applyLockdown enables kiosk mode for this app's package
 * when the requested component belongs to it. It disables kiosk mode for any other package, so
 * restoring a stored third-party launcher simply leaves kiosk mode. Only the package is checked,
 * case-insensitively; the class part of the component is ignored.
 */
package app.lockdown3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;

import app.agent.QualifierAnnotation;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KioskModeLockdown  extends BaseLockdownController{

    private static final Logger LOG = LoggerFactory.getLogger(KioskModeLockdown.class);
    private final KioskMode kioskMode;
    private final Context context;

    @Inject
    protected KioskModeLockdown(final Context context,
                                final PackageManager packageManager,
                                final KioskMode kioskMode,
                                final LockdownSettingsStore lockdownSettingsStore,
                                @QualifierAnnotation final String packageName,
                                final UiNavigator uiNavigator) {

        super(context, packageManager, lockdownSettingsStore, packageName, uiNavigator);
        this.context = context;
        this.kioskMode = kioskMode;
    }

    @Override
    protected void applyLockdown(final ComponentName component) {
        // The component must not be null: its package is read before the try, which catches only
        // SecurityException.
        final String activityTopKioskApp = component.getPackageName();
        try {
            if (context.getPackageName().equalsIgnoreCase(activityTopKioskApp)) {
                kioskMode.enableKioskMode(activityTopKioskApp);
                LOG.debug("enable kiosk for: {}", activityTopKioskApp);
            } else {
                kioskMode.disableKioskMode();
                LOG.info("disable kiosk as the package is not mobicontrol: {}", activityTopKioskApp);
            }
        } catch (SecurityException securityException) {
            // A denied Knox call is only logged; the lock method returns normally.
            LOG.error("Security Exception",securityException);
        }
    }
}
