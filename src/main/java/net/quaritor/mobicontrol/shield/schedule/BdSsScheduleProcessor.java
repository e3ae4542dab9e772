/*
 * Specializes the shared antivirus schedule processing for antivirus component 2. When a matching
 * response arrives, it stores the license key and announces it on the message bus. When no license
 * is stored, it fetches one by running apply(). On wipe, it removes the schedule, and if that
 * schedule still had a future run time, it asks the service to deactivate and then clears the
 * stored key. The key lives in two stores, AntivirusLicenseStorage and BdLicensePreferences:
 * storeResponse writes both and doWipe clears both. applyInternal and
 * scheduleChildLicenseTransmission are empty here.
 */
package net.quaritor.mobicontrol.shield.schedule;

import app.feature.FeatureException;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.schedule.InstallStorage;

import app.util2.DateUtils2;
import app.util2.StringUtils;

import strings.StringRetriever;

import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.shield.activation.AntivirusScheduleStorage;
import net.quaritor.mobicontrol.shield.activation.BdLicensePreferences;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.SsScheduleProcessor;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;
import net.quaritor.mobicontrol.webserviceclient.bd.BdSsAntivirusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import execution.Pipeline;

import antivirus.services.AntivirusService;

import ds.message.BusMessageFactory;

import concurrency.SingleCoreExecutor;

public class BdSsScheduleProcessor extends SsScheduleProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(BdSsScheduleProcessor.class);
    /**
     * License key store checked by fetchLicenseIfRequired. storeResponse sets it, and
     * deleteAvLicense and doWipe clear it.
     */
    private final AntivirusLicenseStorage antivirusLicenseStorage;
    /**
     * Second copy of the cloud license key. storeResponse sets it together with
     * antivirusLicenseStorage, and only doWipe removes it.
     */
    private final BdLicensePreferences bdLicensePreferences;

    /**
     * Constructor to inject dependencies
     *
     * @param installStorage         Storage
     * @param scheduleStorage        Schedule storage
     * @param context                Admin context
     * @param scheduler              Pipeline
     * @param ssManager              Antivirus manager
     * @param hlrMessageBus          Message bus
     * @param hlrMessageFactory      Message factory
     * @param languagePack           String retriever
     * @param executor               Executor
     * @param antivirusLicenseStorage Antivirus license storage
     * @param bdLicensePreferences   BD license preferences
     */
    @Inject
    protected BdSsScheduleProcessor(InstallStorage installStorage,
            AntivirusScheduleStorage scheduleStorage,
            AdminContext context,
            Pipeline scheduler,
            AntivirusService ssManager,
            MessageBus hlrMessageBus,
            BusMessageFactory hlrMessageFactory,
            StringRetriever languagePack,
            @SingleCoreExecutor Executor executor,
            AntivirusLicenseStorage antivirusLicenseStorage,
            BdLicensePreferences bdLicensePreferences) {
        super(installStorage,scheduleStorage, context, scheduler, ssManager, hlrMessageBus, hlrMessageFactory, languagePack, executor);
        this.antivirusLicenseStorage = antivirusLicenseStorage;
        this.bdLicensePreferences = bdLicensePreferences;
    }

    @Override
    protected void applyInternal() {
        // nothing to apply here
    }

    @Override
    protected void deleteAvLicense() {
        // Only the license storage is cleared here; the cloud key in bdLicensePreferences stays
        // until doWipe removes it.
        antivirusLicenseStorage.clean();
    }

    @Override
    protected void doWipe() throws FeatureException {
        LOGGER.debug("- Cleaning schedules");
        // This is read before removeScheduleAndClean, because that call drops the schedule. A
        // schedule with a run time after the current moment counts as active, and only that case
        // leads to the deactivation call.
        final boolean isActiveSchedule = getScheduleStorage().getSchedule().hasNextTime(DateUtils2.getCurrentMillis());
        removeScheduleAndClean();
        // Clears the retry period the service keeps for this component, so it does not carry over
        // past the wipe.
        ssManager.clearRetryPeriod(getAntivirusComponent());

        if (isActiveSchedule) {
            LOGGER.debug("calling Acme Cloud to deactivate");
            // The log lines treat a check with both credentials absent as the deactivation
            // request. Its outcome is only logged and never changes what is cleared below.
            final Optional<? extends SsAntivirusResponse> avResponse =
                    ssManager.checkAntivirusWithCredentials(getAntivirusComponent(), Optional.absent(),
                            Optional.absent());
            // There are three outcomes. A response with a non-empty error message logs that
            // message. No response at all logs a contact failure. A response without an error logs
            // nothing extra.
            if (avResponse.isPresent() && StringUtils.isNotEmpty(avResponse.get().getErrorMessage())) {
                LOGGER.error("- Failed to deactivate webroot with Acme Cloud: {}", avResponse.get().getErrorMessage());
            } else if (!avResponse.isPresent()) {
                LOGGER.error("- Failed to contact Acme Cloud to deactivate webroot");
            }
            LOGGER.debug("Finished calling Acme Cloud to deactivate");
            // Runs even when the call failed, so the local key is dropped whatever the remote
            // result was.
            antivirusLicenseStorage.clean();
            bdLicensePreferences.removeCloudLicenseKey();
        }
        LOGGER.debug("- End");
    }

    @Override
    public String getFeatureName() {
        // Also used as the payload of both bus messages posted in storeResponse.
        return "AntivirusProtection";
    }

    @Override
    public int getAntivirusComponent() {
        // Component id passed to the service both when clearing the retry period and in the
        // deactivation check.
        return 2;
    }

    @Override
    public synchronized boolean fetchLicenseIfRequired() throws LicenseActivationException {
        boolean result = false;
        if (!antivirusLicenseStorage.isLicenseAvailable()) {
            try {
                apply();
                result = true;
            } catch (FeatureException exception) {
                throw new LicenseActivationException("License could not fetched", exception);
            }
        }

        return result;
    }

    @Override
    public void storeResponse(SsAntivirusResponse response) {
        // Responses of any other SsAntivirusResponse type are ignored without a log entry.
        if (response instanceof BdSsAntivirusResponse) {
            BdSsAntivirusResponse bdResponse = (BdSsAntivirusResponse) response;
            // The same key is written to both stores before either message is posted.
            antivirusLicenseStorage.setLicenseKey(bdResponse.getLicense());
            bdLicensePreferences.setCloudLicenseKey(bdResponse.getLicense());
            // The reinitialise message is posted first, then the feature-apply message, and both
            // carry the feature name.
            messageBus.post(Message2.create("net.quaritor.mobicontrol.BD_REINITIALISE", getFeatureName()));
            messageBus.post(Message2.create("net.quaritor.mobicontrol.featureApply", getFeatureName()));
        }
    }

    @Override
    protected void scheduleChildLicenseTransmission() {
        // do nothing
    }
}
