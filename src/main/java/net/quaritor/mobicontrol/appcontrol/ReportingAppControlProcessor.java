/*
 * Routes app run control changes through a PayloadDispatcher: each public method wraps the real
 * work in a lambda and hands it to applyPayload with FeatureType.APP_RUN_CONTROL and a
 * PayloadDescriptor built from the given key-value store. Applying the blacklist, applying the
 * whitelist and the combined disable each delegate to their own processor. Whitelist errors thrown
 * inside a lambda are converted into FeatureException with the "appcontrol" key.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.feature.FeatureException;
import app.feature.PayloadDescriptor;
import app.feature.PayloadDispatcher;
import app.util2.KeyValueStore;
import policy.feature.FeatureType;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

import javax.inject.Inject;

public class ReportingAppControlProcessor {

    private final PayloadDispatcher selfPurgingTaskHelper;
    private final ManualBlacklistProcessor manualBlacklistProcessor;
    private final ApplicationBlacklistProcessor applicationBlacklistProcessor;
    private final ApplicationWhitelistProcessor applicationWhitelistProcessor;

    @Inject
    public ReportingAppControlProcessor(PayloadDispatcher selfPurgingTaskHelper,
                                        ManualBlacklistProcessor manualBlacklistProcessor,
                                        ApplicationBlacklistProcessor applicationBlacklistProcessor,
                                        ApplicationWhitelistProcessor applicationWhitelistProcessor) {
        this.selfPurgingTaskHelper = selfPurgingTaskHelper;
        this.manualBlacklistProcessor = manualBlacklistProcessor;
        this.applicationBlacklistProcessor = applicationBlacklistProcessor;
        this.applicationWhitelistProcessor = applicationWhitelistProcessor;
    }

    /**
     * The blacklist lambda catches nothing, so any exception from applyWithSettings reaches
     * applyPayload unchanged.
     */
    public void applyBlacklist(String profileName, KeyValueStore blacklistStore) {
        selfPurgingTaskHelper.applyPayload(
                () -> applicationBlacklistProcessor.applyWithSettings(profileName, blacklistStore),
                FeatureType.APP_RUN_CONTROL,
                new PayloadDescriptor(blacklistStore));
    }

    public void applyWhitelist(KeyValueStore whitelistStore) {
        selfPurgingTaskHelper.applyPayload(
                () -> {
                    try {
                        // The wrapping FeatureException keeps the whitelist exception as its
                        // cause.
                        applicationWhitelistProcessor.applyWithSettings(whitelistStore);
                    } catch (ApplicationWhitelistManagerException e) {
                        throw new FeatureException("appcontrol", e);
                    }
                },
                FeatureType.APP_RUN_CONTROL,
                new PayloadDescriptor(whitelistStore));
    }

    /**
     * Rollbacks run in a fixed order: blacklist, then whitelist, then removal of the "SettingsApp"
     * manual blacklist profile. If the whitelist rollback throws, the profile removal is skipped
     * and the error surfaces as FeatureException. The store is only used to build the descriptor.
     */
    public void disableBlacklistAndWhitelist(String profileName, KeyValueStore store) {
        selfPurgingTaskHelper.applyPayload(
                () -> {
                    try {
                        applicationBlacklistProcessor.rollbackWithSettings(profileName, true);
                        applicationWhitelistProcessor.rollbackWithSettings(true);
                        manualBlacklistProcessor.removeProfile("SettingsApp");
                    } catch (ApplicationWhitelistManagerException e) {
                        throw new FeatureException("appcontrol", e);
                    }
                },
                FeatureType.APP_RUN_CONTROL,
                new PayloadDescriptor(store));
    }
}
