/*
 * Activates an antivirus component against a remote service, then keeps calling back on a stored
 * interval schedule. apply() runs an immediate check, with one extra attempt after two seconds.
 * Each scheduled run is handed to an executor and goes through doHandleSchedule(). A response with
 * a license is stored and sets the next callback period. A response without a license either
 * reschedules, when the device cannot be authenticated, or removes the schedule. Failed contacts
 * raise a per-component retry count kept by the antivirus service, and past five the feature is
 * wiped through a bus message that this class also receives.
 */
package net.quaritor.mobicontrol.shield.activation;

import app.feature.FeatureException;
import app.feature.ScheduledFeature;

import com.google.common.base.Optional;

import app.schedule.InstallStorage;
import app.schedule.IntervalSchedule;

import app.util2.DateUtils2;
import app.util2.StringUtils;

import strings.StringRetriever;
import strings.StringKey;

import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;
import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.LogEventType;

import execution.Pipeline;
import execution.SimpleTask;

import antivirus.services.AntivirusService;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

/**
 * Schedules the antivirus activation callbacks and handles their retries.
 */
public abstract class SsScheduleProcessor extends ScheduledFeature<BaseScheduleStorage> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SsScheduleProcessor.class);
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_START = "begin";

    protected final AntivirusService ssManager;
    protected final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;

    private final StringRetriever stringRetriever;
    private final Executor executor;

    /**
     * Two seconds in milliseconds, the pause apply() takes before its single second contact
     * attempt.
     */
    private static final int ACTIVATE_RETRY_PERIOD = 2 * 1000;
    /**
     * The sixth consecutive failed callback (count 6 > 5) triggers the wipe instead of another
     * retry.
     */
    private static final int MAX_RETRY = 5;
    /**
     * Converts callback seconds into the milliseconds IntervalSchedule expects.
     */
    private static final long PERIOD_MULTIPLIER = 1000;
    /**
     * Ten years in milliseconds (315,360,000,000), used as the schedule end. The leading 1000L
     * keeps the product in long arithmetic so it cannot overflow int.
     */
    private static final long END_TIME = 1000L * 60 * 60 * 24 * 365 * 10;

    protected SsScheduleProcessor(final InstallStorage installStorage, final BaseScheduleStorage scheduleStorage,
                                  final AdminContext adminContext, final Pipeline executionPipeline, final AntivirusService ssManager,
                                  final MessageBus messageBus, final BusMessageFactory dsMessageMaker, final StringRetriever stringRetriever,
                                  final Executor executor) {
        super(installStorage, scheduleStorage, adminContext, executionPipeline);

        this.ssManager = ssManager;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.stringRetriever = stringRetriever;
        this.executor = executor;
    }

    /**
     * Returns false only when the service gave no response at all. Returns true when a license was
     * stored and the callback scheduled. Throws when a response arrives without a license; by then
     * scheduleSsCall has already posted the errors and rescheduled or cleaned up.
     */
    private boolean connect() throws FeatureException {
        boolean success = true;
        final Optional<? extends SsAntivirusResponse> optResponse = ssManager.checkAntivirus(getAntivirusComponent());
        if (optResponse.isPresent()) {
            final SsAntivirusResponse response = optResponse.get();
            if (scheduleSsCall(response)) {
                success = true;
            } else {
                // No license, error messages have been sent, throw FeatureException
                throw new FeatureException(getFeatureName(), response.getErrorMessage());
            }
        } else {
            success = false;
        }
        return success;
    }

    private String createErrorMessage(final String message) {
        return getFeatureName() + ": " + message;
    }

    private void handleRetry() {
        // The stored value counts failures so far, and adding one counts this failure; for
        // example, a stored 2 gives 3.
        final int numRetries = ssManager.getRetryPeriod(getAntivirusComponent()) + 1;
        if (numRetries > MAX_RETRY) {
            lostContactDoWipe();
        } else {
            ssManager.saveRetryPeriod(getAntivirusComponent(), numRetries);

            final int retryInSeconds = ssManager.getDefaultRetryPeriod();
            LOGGER.error(
                    "Failed to contact SS, scheduling next retry for {} seconds. Num retries: {}", retryInSeconds, numRetries
            );
            // Shows the attempts left: numRetries 1 reports 5 and numRetries 5 reports 1.
            final String errorMessage = String.format(
                    stringRetriever.getString(StringKey.FAILED_TO_RECONNECT_SS),
                    (MAX_RETRY + 1) - numRetries);
            messageBus.post(dsMessageMaker.createMessage(createErrorMessage(errorMessage), LogEventType.DEVICE_ERROR));
            // Retries after the service's default period rather than the last callback period.
            createAndAddNewSchedule(retryInSeconds);
        }
    }

    private void lostContactDoWipe() {
        LOGGER.error("Contact to Example Cloud has been lost, {} retries, wiping feature {}", MAX_RETRY, getFeatureName());
        messageBus.post(dsMessageMaker.createMessage(createErrorMessage(stringRetriever.getString(StringKey.LOST_CONTACT_SS)), LogEventType.DEVICE_ERROR));
        revokeProfile();
    }

    private void revokeProfile() {
        try {
            // The wipe goes out as a bus message, so featureWipe below, or any other subscriber
            // matching this feature name, performs the actual cleanup.
            messageBus.send(Message2.create("net.quaritor.mobicontrol.featureWipe", getFeatureName()));
        } catch (MessageBusException e) {
            LOGGER.error("Failed to wipe feature: {}", getFeatureName(), e);
        }
    }

    private boolean scheduleSsCall(final SsAntivirusResponse response) {
        boolean success = true;

        // A non-empty license is the only signal of authorization; the error message is read only
        // on the failure path.
        if (StringUtils.isNotEmpty(response.getLicense())) { // valid license
            storeLicenseAndCreateSchedule(response);
        } else { // no license
            success = false;
            final String error = response.getErrorMessage();
            LOGGER.error("- Example Cloud did not authorize antivirus activation: {}", error);
            messageBus.post(dsMessageMaker.createMessage(createErrorMessage(error), LogEventType.DEVICE_ERROR));
            if (response.deviceCannotBeAuthenticated()) {
                // Schedule the job again to retry the activation later.
                final String failedToAuthenticate =
                        stringRetriever.getString(StringKey.SOTISERVICES_ACTIVATION_FAILED_VALIDATION_FAILURE);
                messageBus.post(dsMessageMaker.createMessageWithLevel(failedToAuthenticate,
                        LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
                // An unauthenticated device loses its stored license but keeps a retry schedule,
                // so activation can succeed later without a new apply().
                deleteAvLicense();
                createAndAddNewSchedule(ssManager.getDefaultRetryPeriod());
            } else {
                // Any other refusal is treated as final: the schedule and its stored settings are
                // removed and nothing is retried.
                removeScheduleAndClean();
            }
        }
        return success;
    }

    private static void sleep() {
        try {
            Thread.sleep(ACTIVATE_RETRY_PERIOD);
        } catch (final InterruptedException e) {
            LOGGER.warn("", e);
            // Restores the interrupt flag so apply() can detect the interruption right after
            // sleeping and stop instead of contacting the service again.
            Thread.currentThread().interrupt();
        }
    }

    private void storeLicenseAndCreateSchedule(final SsAntivirusResponse response) {
        storeResponse(response);
        LOGGER.debug("scheduling next execution for: {} seconds", response.getCallBackSeconds());
        createAndAddNewSchedule(response.getCallBackSeconds());
    }

    /**
     * Called only after a scheduled callback returns a license, never from apply().
     */
    protected abstract void scheduleChildLicenseTransmission();

    protected abstract void applyInternal();

    protected abstract void deleteAvLicense();

    public abstract void storeResponse(final SsAntivirusResponse response);

    public abstract int getAntivirusComponent();

    public abstract String getFeatureName();

    public abstract boolean fetchLicenseIfRequired() throws LicenseActivationException;

    /**
     * Adds the callback schedule through the execution pipeline.
     */
    @Override
    public void agentStart() throws FeatureException {
        LOGGER.debug("starting service to schedule SS callback");
        // Adding the schedule runs as a task on the execution pipeline instead of on the agent
        // start thread.
        getExecutionPipeline().execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                addSchedule();
            }
        });
    }

    /**
     * Activates immediately instead of waiting for the schedule.
     */
    @Override
    public synchronized void apply() throws FeatureException {
        Logger log = LOGGER;
        final String begin = LOGGER_PACKAGE_NAME_FORMATTER_START;
        log.debug(begin);
        applyInternal();
        // Reset the retry count for this component.
        ssManager.saveRetryPeriod(getAntivirusComponent(), 0);
        boolean didActivate;
        // Only a missing response reaches this retry; a response without a license makes connect()
        // throw straight out of apply().
        if (!connect()) {
            // retry once after two seconds
            sleep();
            if (Thread.currentThread().isInterrupted()) {
                throw new FeatureException(getFeatureName(), "Interrupted before contacting Example Cloud again");
            }
            didActivate = connect();
            if (!didActivate) {
                final String error = "- Unable to contact Example Cloud to activate antivirus";
                log.error(error);
                // After both attempts fail, the schedule is dropped so no callbacks continue for
                // an activation that never succeeded.
                removeScheduleAndClean();
                messageBus.post(dsMessageMaker.createMessage(createErrorMessage(stringRetriever.getString(StringKey.FAILED_TO_CONTACT_SS)),
                        LogEventType.DEVICE_ERROR));
                throw new FeatureException(getFeatureName(), "Failed to contact Example Cloud");
            }
        }
        log = LOGGER;
        final String end = "end";
        log.debug("- " + end);
    }

    protected void createAndAddNewSchedule(long callbackSeconds) {
        createSchedule(callbackSeconds);
        addSchedule();
    }

    protected void createSchedule(final long callbackSeconds) {
        final long startTime = DateUtils2.getCurrentMillis();
        final BaseScheduleStorage scheduleStorage = getScheduleStorage();
        // For example, callbackSeconds 3600 gives a period of 3,600,000 ms, running from now until
        // ten years from now.
        final IntervalSchedule schedule = new IntervalSchedule(
                scheduleStorage.getScheduleId(),
                startTime,
                startTime + END_TIME,
                PERIOD_MULTIPLIER * callbackSeconds,
                true
        );
        // Saving replaces the stored schedule under this storage's ID, and createAndAddNewSchedule
        // then registers it with addSchedule().
        scheduleStorage.saveSchedule(schedule);
    }

    /**
     * Handles the schedule asynchronously on the executor.
     */
    @Override
    protected void handleSchedule() {
        LOGGER.debug("creating task to handle asynchronously");
        // The network check and any retries run on the executor, so the thread that fired the
        // schedule is not blocked by them.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doHandleSchedule();
            }
        });
    }

    protected void doHandleSchedule() {
        final String begin = LOGGER_PACKAGE_NAME_FORMATTER_START;
        LOGGER.debug(begin);
        final Optional<? extends SsAntivirusResponse> optResponse = ssManager.checkAntivirus(getAntivirusComponent());
        if (optResponse.isPresent()) {
            final SsAntivirusResponse response = optResponse.get();
            // A response with neither an error nor a license carries no decision, so it is counted
            // as a failed contact, the same as no response.
            if (StringUtils.isEmpty(response.getErrorMessage()) && StringUtils.isEmpty(response.getLicense())) {
                handleRetry();
            } else {
                if (scheduleSsCall(response)) {
                    scheduleChildLicenseTransmission();
                }
                // Any answered response, whether licensed or refused, resets the failure count so
                // later failures start counting from one.
                ssManager.saveRetryPeriod(getAntivirusComponent(), 0);
            }
        } else {
            handleRetry();
        }
        final String end = "end";
        LOGGER.debug(end);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.featureWipe"))
    public void featureWipe(final Message2 message) {
        final String begin = LOGGER_PACKAGE_NAME_FORMATTER_START;
        LOGGER.debug(begin);
        // Every processor subscribed to the same topic receives each wipe message; only the one
        // whose feature name matches the action wipes.
        if (message.matchesAction(getFeatureName())) {
            try {
                LOGGER.debug("Removing schedule to activate with Example Cloud, for: {}", getFeatureName());
                doWipe();
            } catch (FeatureException e) {
                LOGGER.error("Failed to wipe feature: {}", getFeatureName(), e);
            }
        }
        final String end = "end";
        LOGGER.debug(end);
    }

    /**
     * Removes the schedule first, then clears the settings the schedule storage holds.
     */
    public void removeScheduleAndClean() {
        removeSchedule();
        getScheduleStorage().clean();
    }

    @Override
    public void agentWipe() {
        // Do NOT wipe
    }

    @Override
    public void wipe() throws FeatureException {
        // An explicit wipe clears this feature, while agentWipe above leaves it in place.
        doWipe();
    }
}
