/*
 * Reports apps whose installation failed to the server in one notification, and clears the stored
 * record only after the send succeeds. The failed set comes from the status handler, is joined
 * into one string under a single key and sent through the notification sender. The returned
 * outcome code tells the caller whether anything is left unreported.
 */
package app.catalog;

import com.google.inject.Inject;

import java.util.Set;

import app.status.OutcomeCode;
import app.util2.KeyValueStore;
import comm.messages.NotificationSender;
import comm.messages.NotifyType;

import net.quaritor.mobicontrol.appcontrol.FailedInstallationStatusHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FailedInstallationReporter {
    private static final Logger LOGGER;
    private static final String FAILED_INSTALLATION_KEY = "FailedInstallationApps";

    public static final Companion Companion = new Companion(null);
    private final FailedInstallationStatusHandler statusHandler;
    private final NotificationSender notifySender;

    @Inject
    public FailedInstallationReporter(final FailedInstallationStatusHandler failedInstallationStatusHandler, final NotificationSender notificationSender) {
        this.statusHandler = failedInstallationStatusHandler;
        this.notifySender = notificationSender;
    }

    public final OutcomeCode reportFailedInstallations() {
        final Set<String> failedInstallationApps = statusHandler.getFailedInstallationApps();
        // An empty set sends nothing and still counts as SUCCESS.
        if (failedInstallationApps.isEmpty()) {
            LOGGER.debug("There are no apps to report. Skipping Failed Installation Status update...");
        } else {
            final KeyValueStore keyValueStore = new KeyValueStore();
            // Joins with a comma and a space, no prefix or suffix and no length limit, so the
            // "..." marker never appears. For example, apps a.x and b.y become "a.x, b.y", in the
            // set's iteration order.
            keyValueStore.putString(FAILED_INSTALLATION_KEY, CollectionsKt.joinToString(failedInstallationApps, ", ", "", "", -1, "...", null));
            Logger logger = LOGGER;
            logger.debug("Sending Failed Installation Status update to Server. Configuration = {}", keyValueStore);
            if (notifySender.trySendNotification(NotifyType.FAILED_APP_INSTALLATION_STATUS, keyValueStore)) {
                // Clearing only after a confirmed send keeps the apps for the next attempt when
                // sending fails.
                statusHandler.clearFailedInstallationApps();
                return OutcomeCode.SUCCESS;
            }
            else {
                logger.debug("Unable to send the Failed Installation Status update to Server.");
            }
            return OutcomeCode.FAILURE;
        }
        return OutcomeCode.SUCCESS;
    }


    static {
        Logger logger = LoggerFactory.getLogger(FailedInstallationReporter.class);
        LOGGER = logger;
    }


    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
