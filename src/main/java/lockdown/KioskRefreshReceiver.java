/*
 * Relaunches the kiosk activity without animation each time the kiosk refresh message is delivered
 * on the bus.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber()
public class KioskRefreshReceiver {
    private static final Logger logger = LoggerFactory.getLogger(KioskRefreshReceiver.class);

    private final Context context;
    private final KioskActivityLauncher kioskActivityLauncher;

    @Inject
    KioskRefreshReceiver(final Context context, final KioskActivityLauncher kioskActivityLauncher) {
        this.context = context;
        this.kioskActivityLauncher = kioskActivityLauncher;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lockdown.kiosk.refresh"))
    @SuppressWarnings("unused")
    void onKioskRefresh(final Message2 message) {
        logger.debug("message:{}", message);
        // The launcher also sets NEW_TASK, so the start works from this injected context even when
        // it is not an activity.
        kioskActivityLauncher.startKioskActivity(context, Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }
}
