/*
 * Applies Samsung Knox kiosk restrictions when lockdown starts and reverts them when it ends.
 * Start reads four lockdown settings and applies only the matching restrictions: disabling the
 * task manager, hiding the status bar, blocking status bar expansion and blocking settings
 * changes. It then disables multi-window and air command unconditionally. End queries the device's
 * current state instead of the settings and lifts each restriction still in force, then re-enables
 * multi-window and air command. A SecurityException skips the remaining restriction calls in its
 * block, but the multi-window and air command steps handle their own errors and still run.
 */
package lockdown;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlSettingsStorage;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.featurecontrol.FeatureControlException;
import device.restriction.AirCommandFeature;
import lockdown.menu.LockdownScreenController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SamsungKioskPolicies extends LockdownScreenController {

    private static final Logger log = LoggerFactory.getLogger(SamsungKioskPolicies.class);
    /**
     * Token looked up in the application control list; if the list contains it, onLockdownEnd
     * leaves settings changes blocked.
     */
    private static final String SETTINGS_PACKAGE_NAME = "%settings%";

    private final KioskMode kioskMode;
    private final RestrictionPolicy restrictionPolicy;
    private final ApplicationControlSettingsStorage appControlSettings;
    private final AirCommandFeature airCommandController;

    @Inject
    SamsungKioskPolicies(LockdownSettingsStore lockdownSettings,
                                KioskToggle kioskToggle,
                                KioskMode kioskMode,
                                RestrictionPolicy restrictionPolicy,
                                ApplicationControlSettingsStorage appControlSettings,
                                AirCommandFeature airCommandController) {
        super(lockdownSettings, kioskToggle);

        this.kioskMode = kioskMode;
        this.restrictionPolicy = restrictionPolicy;
        this.appControlSettings = appControlSettings;
        this.airCommandController = airCommandController;
    }

    /**
     * Returns the Knox result, which callers only log.
     */
    private boolean setStatusBarHidden(boolean hidden) {
        return kioskMode.hideStatusBar(hidden);
    }

    private void setAirCommandEnabled(boolean enabled) {
        try {
            log.debug("Air command and Air View set to: {}", enabled);
            airCommandController.setFeatureState(enabled);
        } catch (FeatureControlException e) {
            log.error("failed to set air command features!", e);
        }
    }

    /**
     * NoSuchMethodError is caught because allowMultiWindowMode may be missing from the device's
     * Knox library; in that case result stays false.
     */
    private boolean setMultiWindowEnabled(boolean enable) {
        boolean result = false;

        try {
            result = kioskMode.allowMultiWindowMode(enable);

            log.debug("multiWindowMode state: {}", enable);
        } catch (NoSuchMethodError e) {
            log.error("Does not support allowMultiWindowMode", e);
        }

        return result;
    }

    @Override
    public void onLockdownStart() {
        LockdownSettingsStore storage = getLockdownManager();

        boolean shouldEnableRecentApps = storage.isEnableRecentApps();
        boolean shouldHideSystemBar = storage.isHideSystemBar();
        boolean shouldDisableStatusBarExpansion = storage.isStatusBarExpansionDisabled();
        boolean shouldDisableSettingsChanges = storage.isSettingsChangesDisabled();

        log.debug("Dump system UI storage values {shouldEnableRecentApps:{}, shouldHideSystemBar:{}, shouldDisableStatusBarExpansion:{}, shouldDisableSettingsChanges:{}}",
                  shouldEnableRecentApps, shouldHideSystemBar, shouldDisableStatusBarExpansion, shouldDisableSettingsChanges);
        // One try covers all four calls, so a SecurityException from an earlier call skips the
        // later ones.
        try {
            if (!shouldEnableRecentApps) {
                log.debug("Task manager disabled: {}", kioskMode.allowTaskManager(false));
            }

            if (shouldHideSystemBar) {
                log.debug("Status bar hidden: {}", setStatusBarHidden(true));
            }

            if (shouldDisableStatusBarExpansion) {
                log.debug("Status bar expansion disabled: {}", restrictionPolicy.allowStatusBarExpansion(false));
            }

            if (shouldDisableSettingsChanges) {
                log.debug("Settings changes disabled: {}", restrictionPolicy.allowSettingsChanges(false));
            }
        } catch (SecurityException e) {
            log.error("interrupted by error!", e);
        }

        // Runs outside the try, so multi-window and air command are disabled even if a restriction
        // call above threw.
        boolean multiWindowResult = setMultiWindowEnabled(false);
        log.debug("multiWindowMode disable, result: {}", multiWindowResult);

        setAirCommandEnabled(false);
    }

    @Override
    public void onLockdownEnd() {
        try {
            // Each restriction is undone only if the device reports it as active. Restrictions in
            // force for any reason, not just those this start applied, are therefore lifted.
            if (!kioskMode.isTaskManagerAllowed()) {
                log.debug("Task manager allowed: {}", kioskMode.allowTaskManager(true));
            }

            if (kioskMode.isSystemBarHidden()) {
                log.debug("Status bar shown: {}", setStatusBarHidden(false));
            }

            if (!restrictionPolicy.isStatusBarExpansionAllowed()) {
                log.debug("Status bar expansion allowed: {}", restrictionPolicy.allowStatusBarExpansion(true));
            }

            // Settings changes are re-allowed only when the control list lacks the settings token
            // and the policy currently reports them blocked.
            if (!appControlSettings.getApplicationList().containsPackageName(SETTINGS_PACKAGE_NAME) &&
                !restrictionPolicy.isSettingsChangesAllowed(false)) {
                log.debug("Settings changes allowed: {}", restrictionPolicy.allowSettingsChanges(true));
            }
        } catch (SecurityException e) {
            log.error("interrupted by error!", e);
        }

        // Checks isStatusBarHidden, a separate query from isSystemBarHidden above. It sits outside
        // the try, so it still runs after a SecurityException.
        if (kioskMode.isStatusBarHidden()) {
            setStatusBarHidden(false);
        }

        boolean multiWindowResult = setMultiWindowEnabled(true);
        log.debug("multiWindowMode enable, result: {}", multiWindowResult);

        setAirCommandEnabled(true);
    }
}
