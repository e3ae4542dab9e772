/*
 * Applies the antivirus feature payload through the BaseAntivirusProcessor hooks. Enabling pushes
 * the stored AntivirusConfig to an AntivirusManager; an empty config is applied through
 * applyEmptyConfig; wipe clears local state and broadcasts a featureWipe message. The apply paths
 * on agent start and in doApply do nothing unless AntivirusConfigStorage reports antivirus as
 * enabled. The manager is taken from a Provider on each call rather than being held.
 */
package net.quaritor.mobicontrol.shield.antivirus.bd;

import app.feature.FeatureException;
import app.feature.PayloadExecutor;

import com.google.inject.Inject;
import com.google.inject.Provider;

import execution.Pipeline;

import policy.feature.FeatureType;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.shield.BaseAntivirusProcessor;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfig;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusManager;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusNotificationManager;
import net.quaritor.mobicontrol.shield.schedule.BdSsScheduleProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;

@Subscriber
public class BdAntivirusProcessor extends BaseAntivirusProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(BdAntivirusProcessor.class);
    /**
     * Resolved per call, so each apply uses whatever instance the injector supplies at that
     * moment.
     */
    private final Provider<AntivirusManager> antivirusManagerProvider;
    private final AntivirusConfigStorage antivirusConfigStorage;
    private final AntivirusNotificationManager notificationManager;
    private final MessageBus messageBus;
    private final BdUpgradeHelper bdUpgradeHelper;

    @Inject
    public BdAntivirusProcessor(Provider<AntivirusManager> antivirusManagerProvider,
                                AntivirusConfigStorage antivirusConfigStorage,
                                AntivirusNotificationManager notificationManager,
                                MessageBus messageBus, BdSsScheduleProcessor ssProcessor,
                                AdminContext adminContext, Pipeline pipeline,
                                PayloadExecutor payloadExecutor, BdUpgradeHelper bdUpgradeHelper) {
        super(ssProcessor, adminContext, pipeline, payloadExecutor, antivirusConfigStorage);
        this.antivirusManagerProvider = antivirusManagerProvider;
        this.antivirusConfigStorage = antivirusConfigStorage;
        this.notificationManager = notificationManager;
        this.messageBus = messageBus;
        this.bdUpgradeHelper=bdUpgradeHelper;
    }

    @Override
    protected void activateOnAgentStart() throws LicenseActivationException {
        // On agent start the order is: leftover license data is cleaned, a license is fetched if
        // the schedule processor needs one, and then the stored config is applied. This way the
        // config is applied after any license fetch.
        if (isEnabled()) {
            bdUpgradeHelper.cleanAndDeactivateWebroot();
            if (ssProcessor.fetchLicenseIfRequired()) {
                LOGGER.debug("fetched license");
            }
            final AntivirusManager antivirusManager = antivirusManagerProvider.get();
            antivirusManager.apply(antivirusConfigStorage.get());
        }
    }

    @Override
    protected void applyEmptyConfig() {
        final AntivirusManager antivirusManager = antivirusManagerProvider.get();
        antivirusManager.apply(AntivirusConfig.empty());
    }

    @Override
    protected void clean() {
        notificationManager.removeAllNotifications();
        antivirusConfigStorage.clearAll();
    }

    @Override
    protected void doApply() throws FeatureException {
        if (isEnabled()) {
            // Schedules are applied first, then the stored config; when antivirus is disabled
            // neither step runs.
            ssProcessor.apply();
            final AntivirusManager antivirusManager = antivirusManagerProvider.get();
            antivirusManager.apply(antivirusConfigStorage.get());
        }
    }

    @Override
    protected void doWipe() throws FeatureException {
        // Notifications and stored config are cleared before the wipe message goes out.
        clean();
        LOGGER.debug("Sending wipe message for schedule processors");
        // The action is the feature name "AntivirusProtection", which
        // BdProtectionService.featureWipe matches before unregistering its listeners and stopping
        // the download and mount watchers.
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.featureWipe", getFeatureName()));
        LOGGER.debug("Start wiping");
    }

    @Override
    protected boolean isEnabled() {
        return antivirusConfigStorage.isAntivirusEnabled();
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.ANTIVIRUS;
    }

    @Override
    protected String getFeatureName() {
        // Must stay equal to the action that BdProtectionService.featureWipe checks, or wipe
        // messages stop being handled there.
        return "AntivirusProtection";
    }
}
