/*
 * Turns accessibility settings polling on and off by coordinating KioskProfileHolder,
 * LockdownBlacklistSource, AccessibilityNativeSettings and a TimerPollingManualBlacklistManager.
 * Both methods do nothing further when the settings storage says accessibility may already be
 * changed, and otherwise act only when it reports lockdown disabled. Starting marks polling
 * active, stores the native allowed packages, applies the polling block and allow lists, then
 * clears the profile's lockdown blacklist. Stopping undoes these steps. Both methods return true
 * on every path.
 */
package telvefen;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import lockdown.AccessibilityNativeSettings;
import lockdown.KioskProfileHolder;
import lockdown.LockdownBlacklistSource;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.TimerPollingManualBlacklistManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;

/**
 * Provides means of polling for Accessibility Settings.
 */
public final class TelveFenController implements TelveFen {
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(TelveFenController.class);

    private final KioskProfileHolder lockdownProfileManager;
    private final LockdownBlacklistSource lockdownRestrictionsService;
    private final AccessibilityNativeSettings lockdownAccessibilitySettingsStorage;
    private final TimerPollingManualBlacklistManager blacklistManager;

    /**
     * These three lists come from the named bindings in TelveFenModuleBase and are kept as the
     * same references, not copied.
     */
    private final List<String> allowedPollingComponents;
    private final List<String> blockedPollingComponents;
    private final List<String> nativeAllowedComponents;

    @Inject
    public TelveFenController(
            KioskProfileHolder lockdownProfileManager,
            LockdownBlacklistSource lockdownRestrictionsService,
            AccessibilityNativeSettings lockdownAccessibilitySettingsStorage,
            TimerPollingManualBlacklistManager timerPollingManualBlacklistManager,
            @Named("telveFenAllowedComponents") List<String> allowedPolling,
            @Named("telveFenBlockedComponents") List<String> blockedPolling,
            @Named("accessibilityNativeAllowedComponents") List<String> nativeAllowed) {
        this.lockdownProfileManager = lockdownProfileManager;
        this.lockdownRestrictionsService = lockdownRestrictionsService;
        this.lockdownAccessibilitySettingsStorage = lockdownAccessibilitySettingsStorage;
        this.blacklistManager = timerPollingManualBlacklistManager;
        this.allowedPollingComponents = allowedPolling;
        this.blockedPollingComponents = blockedPolling;
        this.nativeAllowedComponents = nativeAllowed;
    }

    @Override
    public boolean startPolling() {

        // Already allowed, polling is not needed.
        if (lockdownAccessibilitySettingsStorage.canChangeAccessibility()) {
            return true;
        }

        // When lockdown is not disabled, nothing changes and the method still returns true.
        if (lockdownAccessibilitySettingsStorage.isLockdownDisabled()) {
            logger.debug("Polling for accessibility started");
            lockdownAccessibilitySettingsStorage.setPollingActive(true);
            lockdownAccessibilitySettingsStorage.setPackages(nativeAllowedComponents);
            applyPollingBlacklist();
            applyLockdownRestrictions();
        }
        return true;
    }

    @Override
    public boolean stopPolling() {
        // The polling flag is cleared before the early return, so it ends up false even when
        // accessibility is already changeable and the remaining steps are skipped.
        lockdownAccessibilitySettingsStorage.setPollingActive(false);

        // Already allowed
        if (lockdownAccessibilitySettingsStorage.canChangeAccessibility()) {
            return true;
        }

        // Clears the stored packages first, then the profile's lockdown blacklist, then calls the
        // manager with empty lists, so it ends with no blocked or allowed components.
        if (lockdownAccessibilitySettingsStorage.isLockdownDisabled()) {
            lockdownAccessibilitySettingsStorage.clearPackages();
            applyLockdownRestrictions();
            clearPollingBlacklist();
            logger.debug("Polling for accessibility stopped");
        }
        return true;
    }

    /**
     * Clears the lockdown blacklist of the profile that KioskProfileHolder holds at the moment of
     * the call; both startPolling and stopPolling use this.
     */
    private void applyLockdownRestrictions() {
        lockdownRestrictionsService.clearBlacklist(lockdownProfileManager.getProfile());
    }

    private void applyPollingBlacklist() {
        logger.debug("telveFenAllowedComponents: {}", allowedPollingComponents);
        logger.debug("telveFenBlockedComponents: {}", blockedPollingComponents);
        // The manager takes the blocked list first and the allowed list second.
        blacklistManager.applyBlacklistSettings(blockedPollingComponents, allowedPollingComponents);
    }

    /**
     * Calls the same manager as applyPollingBlacklist, with CollectionsKt.emptyList() for both lists.
     */
    private void clearPollingBlacklist() {
        blacklistManager.applyBlacklistSettings(CollectionsKt.emptyList(), CollectionsKt.emptyList());
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
