/*
 * Turns expired-password app blocking on and off through the timer-polling manual blacklist
 * manager. startPolling sends a one-entry blocked list holding "all" together with the injected
 * allowed components. stopPolling sends empty lists for both. Bound as a singleton, so all callers
 * drive the same blacklist settings.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.TimerPollingManualBlacklistManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;

@Singleton
public final class AuthPasswordExpiredBlockPollingManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthPasswordExpiredBlockPollingManager.class);
    public static final Companion Companion = new Companion();
    private static final String FLAG_ALL_BLOCKED = "all";
    /**
     * Built once and reused by every startPolling call.
     */
    private static final List<String> BLOCKED_PACKAGES = CollectionsKt.listOf(FLAG_ALL_BLOCKED);
    private final TimerPollingManualBlacklistManager timerPollingManualBlacklistManager;
    private final List<String> allowedSettingsComponents;

    @Inject
    public AuthPasswordExpiredBlockPollingManager(TimerPollingManualBlacklistManager timerPollingManualBlacklistManager, @Named("allowed Components") List<String> allowedSettingsComponents) {
        this.timerPollingManualBlacklistManager = timerPollingManualBlacklistManager;
        this.allowedSettingsComponents = allowedSettingsComponents;
    }

    public final void startPolling() {
        LOGGER.debug("start auth password expired block polling");
        timerPollingManualBlacklistManager.applyBlacklistSettings(BLOCKED_PACKAGES, allowedSettingsComponents);
    }

    public final void stopPolling() {
        // Empty blocked and allowed lists are the counterpart of the arguments startPolling sends.
        timerPollingManualBlacklistManager.applyBlacklistSettings(CollectionsKt.emptyList(), CollectionsKt.emptyList());
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
