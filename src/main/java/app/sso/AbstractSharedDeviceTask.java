/*
 * Runs a one-argument script command that reports an Azure SSO failure as a notification. execute
 * checks the argument and dispatches "0" to onLogoutRequested and "1" to onLoginRequested, which
 * subclasses implement; both shown subclasses call showNotification from their hooks. After the
 * logout hook returns, the stored shared device state is set to 0 and a configuration-written
 * message goes out on the message bus, so the hook always runs before that reset. showNotification
 * builds a persistent, vibrating notification that opens the injected main activity when tapped.
 */
package app.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.notification.NotificationData;
import app.notification.NotificationPresenter;
import app.notification.NotificationWithIntentBuilder;
import app.messagebus.MessageBus;
import app.script.CommandRunner;
import app.script.ScriptResult;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Locale;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base command that reports Azure SSO failures as a notification.
 *
 * The single argument "0" reports a sign-out failure and resets the shared device state,
 * "1" reports a sign-in failure. Subclasses implement {@link #onLoginRequested()} and
 * {@link #onLogoutRequested()}.
 */
public abstract class AbstractSharedDeviceTask implements CommandRunner {

    private final Context context;
    private final NotificationPresenter notificationManager;
    private final Class<? extends Activity> mainActivityClass;
    private final MessageBus messageBus;
    private final SharedDeviceManager sharedDeviceManager;

    /**
     * Every notification shown by these tasks uses this same id.
     */
    private static final int notificationId = 553876;
    private static final int loginArgument = 1;
    public static final Companion companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(AbstractSharedDeviceTask.class);

    @Inject
    public AbstractSharedDeviceTask(final Context context,
                                    final NotificationPresenter notificationMessageManager,
                                    final @Named("named-main-activity") Class<? extends Activity> mainActivity,
                                    final MessageBus messageBus,
                                    final SharedDeviceManager sharedDeviceManager) {
        this.context = context;
        this.notificationManager = notificationMessageManager;
        this.mainActivityClass = mainActivity;
        this.messageBus = messageBus;
        this.sharedDeviceManager = sharedDeviceManager;
    }

    protected abstract void onLoginRequested();

    protected abstract void onLogoutRequested();

    /**
     * Builds the notification from the localized error title and the given message as big text,
     * then hands it to the presenter along with a one-line summary.
     */
    protected final void showNotification(String bigMessage) {
        // Tapping the notification launches the activity class injected under
        // "named-main-activity".
        Intent launchIntent = new Intent(context, mainActivityClass);
        NotificationData notificationData = new NotificationWithIntentBuilder(launchIntent)
                .setTitle(context.getString(R.string.azure_sso_error_notification_title))
                .setBigText(bigMessage)
                .clearText()
                .setId(notificationId)
                .setPersistent()
                .setVibrate()
                .build();

        NotificationPresenter notificationPresenter = notificationManager;
        int iconId = R.drawable.ic_notification;
        String notificationTitle = notificationData.getTitle();
        String notificationMessage = notificationData.getText();
        Locale locale1 = Locale.getDefault();
        // Summary is the title, " - ", then the notification text lowercased in the default
        // locale; a title "SSO error" with text "Sign-in failed" gives "SSO error - sign-in
        // failed".
        String fullMessage =
                notificationTitle
                + " - "
                + notificationMessage.toLowerCase(locale1);
        notificationPresenter.show(iconId, notificationData, fullMessage);
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        logger.debug("begin");

        // A missing argument or extra arguments fail before either hook runs; an empty array
        // returns FAILED here.
        if (arguments.length != 1) {
            logger.error("Requires exactly one argument, got {}", arguments.length);
            return ScriptResult.FAILED;
        }

        logger.debug("arg {}", arguments[0]);

        String argument = arguments[0];
        // The constant sits on the left, so a null argument does not throw here and falls through
        // to the FAILED branch.
        if ("0".equals(argument)) {
            onLogoutRequested();

            // The reset happens only on the "0" path and only after the subclass hook has
            // finished.
            sharedDeviceManager.setStoredState(0);
            messageBus.sendMessage("net.quaritor.mobicontrol.multiuser.configuration_written");
        } else if ("1".equals(argument)) {
            onLoginRequested();
        } else {
            // Any other text fails, including "2" or " 1" with a space, since matching is exact.
            logger.error("Invalid argument, expected either 0 or 1. Argument={}", argument);
            return ScriptResult.FAILED;
        }

        // OK is returned once a hook has run; exceptions thrown by a hook are not caught here.
        return ScriptResult.OK;
    }

    public static final class Companion {
        private Companion() { }
    }
}
