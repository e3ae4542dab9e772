/*
 * Provides signal strength snapshots from the telephony service on demand. The constructor posts
 * the creation of a SignalStrengthListener to the injected Handler, so getSignalStrength returns
 * absent until that task has run. Each request registers the listener for signal strength
 * callbacks, waits up to five seconds for one callback, then unregisters it. The callback thread
 * releases a latch that the requesting thread is waiting on, and that latch is the only handoff
 * between the two threads.
 */
package app.agent2;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignalStrengthMonitor {
    /**
     * Upper bound, in milliseconds, on how long one request blocks while waiting for a callback.
     */
    private static final long signalTimeoutMillis = 5000;
    private SignalStrengthListener listener;

    @Inject
    public SignalStrengthMonitor(Context context, Handler handler) {
        // If the telephony service is absent, this is null; requestUpdate then does nothing and
        // the snapshot stays absent.
        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        handler.post(new Runnable() {
            @Override
            public void run() {
                setListener(new SignalStrengthListener(telephonyManager));
            }
        });
    }

    /**
     * Synchronized on the monitor, so concurrent callers run one at a time, and one caller's wait
     * of up to five seconds holds the lock for the others.
     */
    synchronized Optional<SignalStrength> getSignalStrength() {
        return listener == null ? Optional.absent() : listener.getSignalStrengthOptional();
    }

    synchronized void setListener(SignalStrengthListener listener) {
        this.listener = listener;
    }

    static class SignalStrengthListener extends PhoneStateListener {
        private static final Logger logger = LoggerFactory.getLogger(SignalStrengthListener.class);
        private final TelephonyManager telephonyManager;
        /**
         * Replaced before every request so that each wait needs a new callback; with a count of
         * one, the first callback after listen releases the waiter.
         */
        private CountDownLatch updateLatch;
        private SignalStrength signalStrength;

        SignalStrengthListener(TelephonyManager telephonyManager) {
            this.telephonyManager = telephonyManager;
            updateLatch = new CountDownLatch(1);
        }

        private boolean hasReadySim() {
            int simState = telephonyManager.getSimState();
            // Any state other than ready, such as absent or locked, skips the update, and the
            // previous reading, if there is one, is returned unchanged.
            if (simState != TelephonyManager.SIM_STATE_READY) {
                logger.debug("SIM not ready, state: {}", simState);
                return false;
            } else {
                return true;
            }
        }

        private void resetLatch() {
            updateLatch = new CountDownLatch(1);
        }

        private void requestUpdate() {
            if (telephonyManager != null && hasReadySim()) {
                // Resetting before listen means any callback that arrives after registration
                // counts down the same latch that awaitUpdate then waits on.
                resetLatch();
                telephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                awaitUpdate(signalTimeoutMillis);
                // Unregistering after the wait keeps later callbacks from replacing the value
                // between requests.
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }

        private void awaitUpdate(long millis) {
            boolean timedOut = false;
            try {
                // await returns false only when time runs out, so timedOut stays false on the
                // interrupt path, which clears the value on its own.
                timedOut = !updateLatch.await(millis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                logger.debug("Error while waiting for update", e);
                // Restores the interrupt flag so that code further up the call chain can still see
                // the interruption.
                Thread.currentThread().interrupt();
                //In case we get an exception, the value might be still there
                //from previous (valid) update but we need to clear it
                signalStrength = null;
            }
            if (timedOut) {
                logger.debug("timed out updating signal strength");
                //In case we time out, the value might be still there
                //from previous (valid) update but we need to clear it
                signalStrength = null;
            }
        }

        Optional<SignalStrength> getSignalStrengthOptional() {
            requestUpdate();
            return Optional.fromNullable(signalStrength);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            this.signalStrength = signalStrength;
            updateLatch.countDown();
        }
    }
}
