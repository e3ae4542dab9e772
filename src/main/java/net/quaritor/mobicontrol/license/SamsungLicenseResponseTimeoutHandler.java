/*
 * Watches each Samsung license request for a reply. LICENSE_REQUEST_STARTED, which
 * SamsungLicenseManager posts before it calls Knox, schedules a check one minute later, and
 * LICENSE_REQUEST_RESULT_RECEIVED cancels that check. If the check runs and KnoxSdkUtils finds no
 * Knox API level, a synthetic failure message goes out on the bus, and
 * SamsungElmLicenseStateProcessor subscribes to it. The last scheduled future is the only state,
 * and SamsungLicenseModule binds the class as a singleton, so all requests share it.
 */
package net.quaritor.mobicontrol.license;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import app.galmerio.KnoxSdkUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Schedules timeout after knox license activation request.
 * If we don't get response within the timeout,
 * and Knox is not supported, then send KNOX_NOT_SUPPORTED msg.
 */
@Subscriber
public class SamsungLicenseResponseTimeoutHandler {
    static final Message2 LICENCE_TIMEOUT_FAILURE;
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungLicenseResponseTimeoutHandler.class);

    static {
        // The extras use the Knox license-status extra names because this message reaches the same
        // onLicenseStatusChanged handler that also subscribes to the Knox LICENSE_STATUS action.
        MessageBundle bundle = new MessageBundle();
        bundle.putString("com.samsung.android.knox.intent.extra.LICENSE_STATUS", "Device is KNOX_NOT_SUPPORTED");
        // Code 301 also has its own entry in SamsungLicenseStateMessageRetriever's status-message
        // table.
        bundle.putInt("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", 301);

        LICENCE_TIMEOUT_FAILURE = Message2.forActionWithExtras("net.quaritor.mobicontrol.samsung.license.LICENSE_TIMEOUT_KNOX_NOT_SUPPORTED", bundle);
    }

    private final Runnable checkIfKnoxSupportedOnTimeoutTask;
    private final ScheduledExecutorService executor;
    /**
     * Null until the first startTimeout call, then it holds the most recently scheduled check.
     */
    private Future scheduledFuture;

    @Inject
    public SamsungLicenseResponseTimeoutHandler(final Context context, final MessageBus messageBus, final ScheduledExecutorService executor) {
        this.executor = executor;
        this.checkIfKnoxSupportedOnTimeoutTask = () -> {
            int apiLevel = KnoxSdkUtils.getApiLevel(context);
            if (apiLevel == -1) { // -1 means the device has no Knox support
                LOGGER.info("Timed out awaiting ELM license response on a non-KNOX device. Marking license failure");
                messageBus.sendMessage(LICENCE_TIMEOUT_FAILURE);
            } else {
                LOGGER.info("Timed out awaiting ELM license response. Taking no action");
            }
        };
    }

    /**
     * True only while a check is still queued or running, and false once it has run or been
     * cancelled.
     */
    private boolean hasActiveFuture() {
        return null != scheduledFuture && !scheduledFuture.isDone();
    }

    /**
     * Passing false to cancel lets a check that has already started run to the end. Cancelling a
     * future that has already finished has no effect.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.samsung.license.LICENSE_REQUEST_RESULT_RECEIVED"))
    public void cancelTimeout() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }
    }

    /**
     * Restarts the one-minute window on each request. For example, a start at 0 s and another at
     * 30 s cancels the first check, so only one check runs, at 90 s.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.samsung.license.LICENSE_REQUEST_STARTED"))
    public void startTimeout() {
        if (hasActiveFuture()) {
            cancelTimeout();
        }

        scheduledFuture = executor.schedule(checkIfKnoxSupportedOnTimeoutTask, 1L, TimeUnit.MINUTES);
    }
}
