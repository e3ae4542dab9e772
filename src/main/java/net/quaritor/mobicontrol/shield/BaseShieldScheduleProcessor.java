/*
 * Runs an antivirus-licensed scheduled feature and gates each step on whether a license is
 * available. doApply runs the inherited apply only when AntivirusLicenseStorage reports a license.
 * doWipe removes the schedule and then clears the stored interval. Bus messages for feature apply
 * and wipe reach these methods only when the message has the AntivirusProtection entry, and
 * failures are logged. When the schedule fires, handleSchedule queues a pipeline task that checks
 * the license again. With a license the task runs the subclass's handleScheduleInternal; without
 * one it removes the schedule and sends a warning on the bus.
 */
package net.quaritor.mobicontrol.shield;

import app.feature.FeatureException;
import app.feature.ScheduledFeature;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

import app.schedule.InstallStorage;

import comm.messages.LogEventType;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import strings.StringKey;
import strings.StringRetriever;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class BaseShieldScheduleProcessor<T extends BaseScheduleStorage> extends ScheduledFeature<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseShieldScheduleProcessor.class);
    /**
     * Kept here as well as passed to the superclass, so doWipe and getScheduleStorage can use the
     * typed T directly.
     */
    private final T scheduleStorage;
    private final AntivirusLicenseStorage antivirusLicenseStorage;
    private final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;
    private final StringRetriever stringRetriever;

    protected BaseShieldScheduleProcessor(
            final InstallStorage installStorage,
            final T scheduleStorage,
            final AntivirusLicenseStorage antivirusLicenseStorage,
            final MessageBus messageBus,
            final AdminContext context,
            final BusMessageFactory busMessageFactory,
            final StringRetriever stringRetriever,
            final Pipeline executionPipeline) {
        super(
                installStorage,
                scheduleStorage,
                context,
                executionPipeline);
        this.scheduleStorage = scheduleStorage;
        this.antivirusLicenseStorage = antivirusLicenseStorage;
        this.messageBus = messageBus;
        this.dsMessageMaker = busMessageFactory;
        this.stringRetriever = stringRetriever;
    }

    protected abstract void handleScheduleInternal();

    /**
     * Builds a warning-level custom log event from the text retrieved for LICENSE_IS_NOT_ACTIVATED
     * and posts it on the message bus.
     */
    private void sendLicenseIsNotActivatedToDs() {
        final Message2 message = dsMessageMaker.createMessageWithLevel(
                stringRetriever.retrieve(StringKey.LICENSE_IS_NOT_ACTIVATED),
                LogEventType.CUSTOM_MESSAGE,
            LogLevel.WARN);
        messageBus.send(message);
    }

    @Override
    protected void doApply() throws FeatureException {
        LOGGER.debug("- begin");
        // Without a license the apply is skipped quietly, with no exception and no message. The
        // scheduled path is different: it also removes the schedule and sends a warning.
        if (antivirusLicenseStorage.isLicenseAvailable()) {
            super.doApply();
        }
        LOGGER.debug("- end");
    }

    @Override
    protected void doWipe() throws FeatureException {
        LOGGER.debug("- begin");
        // The schedule is removed before its stored interval is cleared, and both steps run with
        // no license check.
        removeSchedule();
        scheduleStorage.clean();
        LOGGER.debug("- end");
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.featureApply"))
    public void featureApply(final Message2 message) {
        LOGGER.debug("begin");

        // Apply messages without the AntivirusProtection entry are ignored.
        if (message.has("AntivirusProtection")) {
            try {
                // doApply is called directly, so its license check still applies, and a
                // FeatureException is logged here rather than rethrown to the bus.
                doApply();
            } catch (final FeatureException ex) {
                LOGGER.error("Failed to apply antivirus schedule", ex);
            }
        }

        LOGGER.debug("end");
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.featureWipe"))
    public void featureWipe(final Message2 message) {
        LOGGER.debug("begin");

        if (message.has("AntivirusProtection")) {
            try {
                doWipe();
            } catch (final FeatureException ex) {
                LOGGER.error("Failed to wipe antivirus schedule", ex);
            }
        }

        LOGGER.debug("end");
    }

    @Override
    protected T getScheduleStorage() {
        return scheduleStorage;
    }

    @Override
    protected void handleSchedule() {
        getExecutionPipeline().execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                LOGGER.debug("$[run] - begin");
                // The license is checked again when the schedule fires, not only at apply time. If
                // the license is gone by then, the schedule is removed and a warning is sent
                // instead of running the scan work.
                if (antivirusLicenseStorage.isLicenseAvailable()) {
                    LOGGER.debug("$[run] - license is active - can proceed");
                    handleScheduleInternal();
                } else {
                    removeSchedule();
                    sendLicenseIsNotActivatedToDs();
                    LOGGER.error("$[run] - license not present");
                }
                LOGGER.debug("$[run] - end");
            }
        });
    }
}
