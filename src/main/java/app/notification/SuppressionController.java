/*
 * Keeps a stored set of package names whose notifications are hidden, and hides those packages'
 * active notifications by cancelling and snoozing them through the active listener service. The
 * set is read from settings storage on first use and kept in memory after that; allow and disallow
 * change it and write it straight back as one comma-joined string. Suppression runs when a package
 * is disallowed, after startup, and on each refresh message.
 */
package app.notification;

import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;

import net.quaritor.mobicontrol.notification.SotiStatusBarNotificationListenerService;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class SuppressionController implements AllowListUpdater {
    private final SettingsStorage settingsStorage;
    /**
     * Loaded at most once per instance, so later writes to the stored setting by other code are
     * not seen.
     */
    private final Lazy<Set<String>> suppressedPackages;
    private static final Logger LOGGER = LoggerFactory.getLogger(SuppressionController.class);
    private static final SettingsKey SETTINGS_KEY;

    public static final Companion Companion = new Companion();

    @Inject
    public SuppressionController(SettingsStorage settingsStorage2) {
        this.settingsStorage = settingsStorage2;
        this.suppressedPackages = LazyKt.lazy(() -> loadSuppressedPackages(this));
    }

    private void suppressNotifications() {
        // An empty set returns before the listener service is requested at all.
        if (getSuppressedPackages().isEmpty()) {
            LOGGER.debug("No packages to suppress");
            return;
        }
        StatusBarNotification[] notifications = getService().getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            LOGGER.debug("Detected notification from {}", notification.getPackageName());
        }

        List<StatusBarNotification> toSuppress = new ArrayList<>();
        for (StatusBarNotification notification : notifications) {
            if (getSuppressedPackages().contains(notification.getPackageName())) {
                toSuppress.add(notification);
            }
        }

        for (StatusBarNotification notification : toSuppress) {
            LOGGER.info("Cancelling notification {} for {}", notification.getKey(), notification.getPackageName());
            // Each match is cancelled, then snoozed for TimeUnit.HOURS.toMillis(1), which is
            // 3,600,000 ms.
            getService().cancelNotification(notification.getKey());
            getService().snoozeNotification(notification.getKey(), TimeUnit.HOURS.toMillis(1));
        }
    }

    private static Set<String> loadSuppressedPackages(SuppressionController controller) {
        String value = controller.settingsStorage.getValue(SETTINGS_KEY).getString().orNull();
        // E.g. "a,b,,a," splits into [a, b, "", a, ""] and loads as [a, b, ""]: the LinkedHashSet
        // drops duplicates but keeps first-seen order.
        if (value != null) {
            // keeps empty entries, like the Kotlin split does
            return new LinkedHashSet<>(Arrays.asList(value.split(",", -1)));
        }
        // With no stored value the set starts empty but can still be changed.
        return new LinkedHashSet<>();
    }

    private void saveSuppressedPackages() {
        // Joined in set order, so saving and reloading gives back the same entries.
        String value = String.join(",", getSuppressedPackages());
        this.settingsStorage.setValue(SETTINGS_KEY, StorageValue.of(value));
    }

    private SotiStatusBarNotificationListenerService getService() {
        try {
            // Any exception, checked ones included, escapes unwrapped through rethrow.
            return SotiStatusBarNotificationListenerService.getActiveService();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private Set<String> getSuppressedPackages() {
        return suppressedPackages.getValue();
    }

    @Override
    public void allow(final String application) {
        // Removing only stops future suppression; notifications already cancelled or snoozed are
        // not brought back here.
        getSuppressedPackages().remove(application);
        saveSuppressedPackages();
    }

    @Override
    public void disallow(final String application) {
        // Adding a package already present still saves and runs suppression again.
        getSuppressedPackages().add(application);
        saveSuppressedPackages();
        suppressNotifications();
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")})
    public final void onPostStartup() {
        suppressNotifications();
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.notification.refresh")})
    public final void onRefreshMessage(Message2 message) {
        suppressNotifications();
    }

    /**
     * Rethrows the given throwable unchanged, also when it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so it never throws ClassCastException; at the call
        // site T is inferred as RuntimeException, and the return type lets callers write throw
        // rethrow(e), so the compiler sees that path end.
        throw (T) thrown;
    }

    static {
        SETTINGS_KEY = SettingsKey.of("NotificationSuppression", "Blocked");
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
