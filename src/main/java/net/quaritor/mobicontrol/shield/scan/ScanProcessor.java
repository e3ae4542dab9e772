/*
 * Connects the shield schedule machinery to the scan manager. A scan request goes through the base
 * class's schedule handling, and the overridden hook runs the manager's scan. Wiping the feature
 * clears the base state first and then the manager's cleanup. The manager is fetched from its
 * provider on each use instead of being held as a field.
 */
package net.quaritor.mobicontrol.shield.scan;

import app.feature.FeatureException;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.schedule.InstallStorage;

import strings.StringRetriever;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.shield.BaseShieldScheduleProcessor;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import ds.message.BusMessageFactory;

import execution.Pipeline;

public class ScanProcessor extends BaseShieldScheduleProcessor<ScanStorage> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScanProcessor.class);

    private final Provider<ScanManager> scanManagerProvider;

    @Inject
    public ScanProcessor(InstallStorage installStorage,
                         ScanStorage scanStorage,
                         AntivirusLicenseStorage licenseStorage,
                         Provider<ScanManager> scanManagerProvider,
                         MessageBus messageBus,
                         AdminContext adminContext,
                         BusMessageFactory busMessageFactory,
                         StringRetriever stringRetriever,
                         Pipeline pipeline) {
        super(installStorage, scanStorage, licenseStorage, messageBus, adminContext, busMessageFactory, stringRetriever, pipeline);
        this.scanManagerProvider = scanManagerProvider;
    }

    @Override
    protected void doWipe() throws FeatureException {
        // The base wipe runs before the manager cleanup.
        super.doWipe();

        scanManagerProvider.get().cleanup();
    }

    public void requestScan() {
        LOGGER.debug("- begin");

        // Base-class entry point; handleScheduleInternal below is the hook it overrides.
        handleSchedule();

        LOGGER.debug("- end");
    }

    @Override
    protected void handleScheduleInternal() {
        // A manager is obtained from the provider on each call.
        scanManagerProvider.get().scan();
    }
}
