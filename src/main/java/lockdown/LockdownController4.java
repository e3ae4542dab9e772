/*
 * Applies or lifts the lockdown (kiosk) configuration by driving the settings store, the
 * LockdownController3 applier, the kiosk UI handler and bus notifications in a fixed order.
 * Enabling needs kiosk entries; it shows the UI, sets the lockdown flag, applies the configuration
 * and sets the notify-kiosk-state flag. Unlocking clears that notify flag, hides the UI and hands
 * the request to the applier. shouldWipeKioskFolder reads the notify flag those two paths write,
 * and a separate static flag tracks kiosk mode.
 */
package lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lockdown.auth.LockdownHandler;
import app.feature.FeatureException;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import app.util2.KeyValueStore;
import wipe.WipeHandler;

/**
 * Lockdown (a.k.a kiosk) configuration applier.
 */
public class LockdownController4 {

    private static final Logger logger = LoggerFactory.getLogger(LockdownController4.class);

    private final LockdownController3 lockdownApplier;
    private final LockdownSettingsStore lockdownStorage;
    private final PathProvider storageFolder;
    private final NfcLockdownChecker kioskSetup;
    private final MessageBus messageBus;

    private final LockdownHandler kioskUiController;
    private final WipeHandler wipeHandler;
    private final AdminModeManager adminModeManager;

    /**
     * Static, so every instance shares one value; it changes only through setKioskModeEnabled, and
     * neither enabling nor unlocking touches it.
     */
    private static boolean kioskModeEnabled;

    @Inject
    public LockdownController4(final PathProvider storageFolder,
                               final AdminModeManager adminModeManager,
                               final LockdownController3 lockdownApplier,
                               final LockdownSettingsStore lockdownStorage,
                               final NfcLockdownChecker kioskSetup,
                               final MessageBus messageBus,
                               final LockdownHandler kioskUiController,
                               final WipeHandler wipeHandler) {
        this.storageFolder = storageFolder;
        this.adminModeManager = adminModeManager;
        this.lockdownApplier = lockdownApplier;
        this.lockdownStorage = lockdownStorage;
        this.kioskSetup = kioskSetup;
        this.messageBus = messageBus;
        this.kioskUiController = kioskUiController;
        this.wipeHandler = wipeHandler;
    }

    public static boolean isKioskModeEnabled() {
        return kioskModeEnabled;
    }

    private void setKioskUiVisible(final boolean visible) {
        kioskUiController.manageLockdownConfigChange(visible);
    }

    private void notifyKioskModeEnabled() {
        messageBus.sendEmptyMessage("net.quaritor.mobicontrol.lockdown.KIOSK_MODE_ENABLED");
    }

    private void notifyAuthPolicyAction() {
        messageBus.sendEmptyMessage("net.quaritor.mobicontrol.lockdown.LOCKDOWN_AUTH_POLICY_ACTION");
    }

    public static void setKioskModeEnabled(final boolean enabled) {
        kioskModeEnabled = enabled;
    }

    /**
     * Unlocks the kiosk.
     *
     * @return Boolean to indicate status.
     * @throws FeatureException on errors.
     */
    public boolean unlock() throws FeatureException {
        return unlockWithCallback(null);
    }

    public boolean unlockWithCallback(final KeyValueStore callback) throws FeatureException {
        // The finish-session message goes out before any state changes. The lockdown-enabled flag
        // is left as it is (setKioskFlag changes it), and the method returns true unless the
        // applier throws.
        messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"));
        lockdownStorage.setNotifyKioskStateOn(false);
        setKioskUiVisible(false);
        notifyAuthPolicyAction();
        // A null callback, as passed by unlock, goes straight through to the applier.
        lockdownApplier.handleRequest(callback);
        return true;
    }

    public boolean enableLockdown() throws FeatureException {
        return enableLockdownWithCallback(null);
    }

    /**
     * Enables Kiosk Mode on the device.
     *
     * @return Boolean to indicate status.
     * @throws FeatureException on errors.
     */
    public boolean enableLockdownWithCallback(final KeyValueStore callback) throws FeatureException {
        logger.info("Notify kiosk app. Folder {} ", storageFolder.getKioskDirectory());

        // Returns false with nothing changed when the store reports no kiosk entries.
        if (!lockdownStorage.hasMultipleKioskEntries()) {
            return false;
        }

        setKioskUiVisible(true);
        logger.debug("enabling lockdown...");
        lockdownStorage.setLockdownEnabled(true);
        // If applying throws FeatureException, the lockdown flag is already true, but the NFC
        // check, the notify flag and the bus notifications are skipped.
        lockdownApplier.applyWithReporting(callback);
        kioskSetup.checkNfc();
        // Set here and cleared by unlock; shouldWipeKioskFolder reads this flag to tell whether
        // kiosk was on.
        lockdownStorage.setNotifyKioskStateOn(true);

        notifyAuthPolicyAction();
        notifyKioskModeEnabled();
        return true;
    }

    public void exitAdminMode() {
        // Switches to user mode only when admin mode is on; otherwise does nothing.
        if (adminModeManager.isAdminMode()) {
            adminModeManager.enterUserMode();
        }
    }

    public boolean hasKioskSection() {
        return lockdownStorage.hasMultipleKioskEntries();
    }

    public boolean isKioskActive() {
        return lockdownStorage.isLockdownEnabled();
    }

    public void setKioskFlag(final boolean enabled) {
        lockdownStorage.setLockdownEnabled(enabled);
    }

    public void resetKioskState() {
        lockdownStorage.clearConfigurationIncomplete();
    }

    public boolean shouldWipeKioskFolder() {
        final boolean isKioskWasEnabled = lockdownStorage.isNotifyKioskStateOn();
        final boolean hasKioskSection = lockdownStorage.hasMultipleKioskEntries();
        logger.debug("notifyKioskStateOn: {}, kioskSectionExists:{}", isKioskWasEnabled, hasKioskSection);

        // Wipes only when kiosk was not flagged on and no kiosk entries remain, and returns the
        // wipe result. Example: flag false with no entries runs the wipe; flag false with entries
        // present returns false without wiping.
        if (!isKioskWasEnabled && !hasKioskSection) {
            return wipeHandler.wipe();
        }
        logger.debug("Do not wipe kiosk folder");
        return false;
    }
}
