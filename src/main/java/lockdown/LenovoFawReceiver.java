/*
 * Keeps the secure setting "lenovo_disable_faw" in step with lockdown. A "start" action on the
 * lockdown destination writes 1, and a "finish" action writes 0. Any other action on that
 * destination is logged and ignored.
 */
package lockdown;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.Preconditions2;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lockdown")
})
public class LenovoFawReceiver implements MessageReceiver {
    private static final Logger logger = LoggerFactory.getLogger(LenovoFawReceiver.class);

    private static final String SETTING_NAME = "lenovo_disable_faw";

    private final Context context;

    @Inject
    public LenovoFawReceiver(final Context context) {
        // Fails at construction on a null context, rather than later when a message arrives.
        Preconditions2.checkNotNullWithMessage(context, "context parameter can't be null.");
        this.context = context;
    }

    private void disableFaw() {
        logger.debug("- disabling LENOVO_DISABLE_FAW");
        // putInt returns whether the write succeeded; the result is only logged, so a failed write
        // does not stop delivery.
        boolean result = Settings.Secure.putInt(context.getContentResolver(), SETTING_NAME, 1);
        logger.debug("- disabling LENOVO_DISABLE_FAW - result={}", result);
    }

    private void enableFaw() {
        logger.debug("- enabling LENOVO_DISABLE_FAW");
        boolean result = Settings.Secure.putInt(context.getContentResolver(), SETTING_NAME, 0);
        logger.debug("- disabling LENOVO_DISABLE_FAW - result={}", result);
    }

    private static boolean isStartMessage(final Message2 msg) {
        // Both the destination and the action must match; receive ignores any message that is
        // neither start nor finish.
        return msg.isDestination("net.quaritor.mobicontrol.lockdown") && msg.matchesAction("start");
    }

    private static boolean isFinishMessage(final Message2 msg) {
        return msg.isDestination("net.quaritor.mobicontrol.lockdown") && msg.matchesAction("finish");
    }

    @Override
    public void receive(final Message2 msg) throws MessageDeliveryException {
        logger.debug("- begin - message={}", msg);
        if (isStartMessage(msg)) {
            disableFaw();
        } else if (isFinishMessage(msg)) {
            enableFaw();
        }
        logger.debug("- done");
    }
}
