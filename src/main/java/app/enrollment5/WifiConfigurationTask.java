/*
 * Enrollment step that sends an encoded Wi-Fi settings payload to an optional file output handler
 * and waits for the result on the message bus. send starts a two-minute timer, decodes the hex
 * payload and writes it. The step then ends either when a result broadcast arrives in receive or
 * when the timer fires, whichever takes this object's lock first. The timedOut flag and the
 * identity of timeoutTimer, both guarded by that lock, make sure only one of the two paths answers
 * the callback. Without a handler the step fails at once as PARTIAL.
 */
package app.enrollment5;

import com.google.common.base.Optional;

import app.util2.HexUtils;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.appcontrol.exception.ApplicationNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;

import eventlog.EventLogger;

import strings.StringRetriever;
import strings.StringKey;

import wifi.FileOutputHandler;

public class WifiConfigurationTask extends BaseTask {
    /**
     * 120000 ms is 2 minutes, counted from just before the payload is decoded and written.
     */
    private static final int WIFI_TIMEOUT_MS = 120000; // 2Min
    private static final Logger LOG = LoggerFactory.getLogger(WifiConfigurationTask.class);

    private final StringRetriever messageFactory;
    /**
     * Absent when no handler is injected; send then reports the feature as not supported instead
     * of writing.
     */
    private final Optional<FileOutputHandler> wifiService;
    /**
     * Replaced on each startTimeout and set to null by cancelTimer. A running timer task compares
     * it with its own timer to find out whether it was cancelled or superseded.
     */
    private Timer timeoutTimer;
    /**
     * Set only by a timer task that is still current, and read by receive under the same lock to
     * ignore results that arrive after the timeout was reported.
     */
    private boolean timedOut;
    private ActionListener callback;

    public WifiConfigurationTask(
            FileOutputHandler fileOutputHandler,
            StringRetriever messageFactory,
            EventLogger eventLogger) {
        super(eventLogger);
        this.wifiService = Optional.fromNullable(fileOutputHandler);
        this.messageFactory = messageFactory;
    }

    /**
     * The timer task passes false, which leaves timeoutTimer in place. Every other caller cancels
     * the timer first and then unregisters the handler if one is present.
     */
    private void releaseWifi(boolean cancelTimeout) {
        if (cancelTimeout) {
            cancelTimer();
        }
        if (wifiService.isPresent()) {
            wifiService.get().unregister();
        }
    }

    /**
     * cancel stops future runs and purge drops the cancelled task. Setting the field to null is
     * what a task already waiting for the lock checks before it abandons its report.
     */
    private synchronized void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    private synchronized void startTimeout() {
        cancelTimer();
        // Cleared so that an earlier timeout does not make receive ignore the results of this new
        // attempt.
        timedOut = false;
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (WifiConfigurationTask.this) {
                    // A task whose timer was cancelled or replaced while it waited for the lock
                    // returns without releasing or reporting anything.
                    if (timeoutTimer != timer) {
                        return;
                    }
                    timedOut = true;
                }
                // Reporting happens outside the lock; timedOut is already true, so receive will
                // drop any late result.
                releaseWifi(false);
                reportFailure(messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA_TIME_OUT));
                callback.onError(FailureType.TEMPORARY, messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA_TIME_OUT));
            }
        }, WIFI_TIMEOUT_MS);
    }

    @Override
    public void send(Queue<String> parameters, TransientStore transientStore, ActionListener callback, EnrollmentEnvironment enrollmentEnvironment) {
        LOG.info("Checking connectivity");
        this.callback = callback;
        callback.onStart();
        if (wifiService.isPresent()) {
            // The first parameter is discarded; the second is the hex-encoded settings text.
            parameters.poll();
            final String saveSettings = parameters.poll();
            String parameter;
            try {
                // The timer starts before decoding, so if decoding or writing fails, the catch
                // blocks must cancel it through releaseWifi(true).
                startTimeout();
                parameter = HexUtils.hexToString(saveSettings);
                wifiService.get().write(parameter);
            } catch (ApplicationNotFoundException infe) {
                reportFailure(messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA_NO_WIFI_CONFIG_APP));
                callback.onError(FailureType.TEMPORARY, messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA_NO_WIFI_CONFIG_APP));
                // Cancels the timer started above, so it cannot later report a second error for
                // the same attempt.
                releaseWifi(true);
            } catch (Exception ce) {
                reportFailure(messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA_ANY_ERROR));
                callback.onError(FailureType.TEMPORARY, messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA_ANY_ERROR));
                releaseWifi(true);
            }
        } else {
            reportFailure(messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA_NOT_SUPPORTED));
            // A missing handler is reported as PARTIAL, unlike the TEMPORARY failures on every
            // other path.
            callback.onError(FailureType.PARTIAL, messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA_NOT_SUPPORTED));
        }
    }

    @Override
    public void drain(Queue<String> parameters, TransientStore transientStore) {
        // Only stops the timeout; the handler stays registered and the callback is not called.
        cancelTimer();
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        super.receive(message);

        if (message.hasDestination("net.quaritor.mobicontrol.BroadcastReceiver.WIFI_802_ACTION")) {
            // Unless the timeout has already fired, any result on this destination stops the timer
            // and unregisters before the callback.
            // An unrecognised action releases without calling back.
            synchronized (this) {
                if (timedOut) {
                    return;
                }
                releaseWifi(true);
            }
            if (message.matchesAction("success")) {// success
                callback.onSuccess();
            } else if (message.matchesAction("cancelled")) {
                // Commas in the output become a comma plus a newline for display; for example, a,b
                // is shown as a, with b on the next line.
                reportWarning(messageFactory.getFormattedString(StringKey.APPLIED_WIFI_802_D_MOTOROLA,
                        "\n Result file path[" + message.getExtras().getString("file_path") + "]\n" +
                                message.getExtras().getString("output").replaceAll(",", ",\n")));
                // A cancelled result is logged to the event log only as a warning, but the
                // listener still receives a temporary error.
                callback.onError(FailureType.TEMPORARY, messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA));
            } else if (message.matchesAction("failed")) {
                String responseError = message.getExtras().getString("output");
                reportFailure(messageFactory.getFormattedString(StringKey.APPLIED_WIFI_802_D_MOTOROLA, responseError));
                LOG.error("Response Error - {}", responseError);
                callback.onError(FailureType.TEMPORARY, messageFactory.getString(StringKey.FAILURE_WIFI_802_D_MOTOROLA));
            }
        } else if(message.hasDestination("net.quaritor.mobicontrol.EVENT_CANCEL")) {
            // A cancel event releases the handler and the timer without calling back, and timedOut
            // is not checked on this path.
            releaseWifi(true);
        }
    }
}
