/*
 * Message-bus subscriber that initializes the default FirebaseApp with the injected Context once
 * the post-startup lifecycle message arrives, so Firebase is not set up during earlier startup.
 */
package firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class FirebaseInitializer {
    private static final Logger logger = LoggerFactory.getLogger(FirebaseInitializer.class);
    private final Context context;

    @Inject
    public FirebaseInitializer(Context context) {
        this.context = context;
    }

    /**
     * Called by the message bus for the post-startup message; the method takes no arguments and
     * does no work of its own besides logging.
     */
    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    )
    public void initializeFirebase() {
        logger.debug("Starting firebase initialization");
        FirebaseApp.initializeApp(context);
    }
}
