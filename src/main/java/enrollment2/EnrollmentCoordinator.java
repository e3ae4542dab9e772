/*
 * Singleton kickoff presenter for enrollment that adds no behavior of its own. The injector builds
 * one shared instance from the enrollment model callback and the notification, command, event log,
 * call, connection, scheduling, bus, path, string and retry collaborators. Each of them is handed
 * unchanged to the base presenter.
 */
package enrollment2;

import app.accounts.ConnectionSettings;
import app.agent2.CallController;
import concurrency.SingleCoreExecutor;
import app.enrollment4.ConfigurationItemType;
import eventlog.EventLogger;
import app.messagebus.MessageBus;
import app.notification.NotificationPresenter;
import app.storage2.PathProvider;
import strings.StringKey;
import strings.StringRetriever;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.mobicontrol.appcontrol.command.CommandManager;

import ui.applystatus.KickoffPresenter;

@Singleton
public final class EnrollmentCoordinator extends KickoffPresenter {

    @Inject
    public EnrollmentCoordinator(EnrollmentModelCallback configurationManager,
                                 NotificationPresenter notificationMessageManager,
                                 Map<ConfigurationItemType, StringKey> configMessage,
                                 CommandManager commandManager, EventLogger eventJournal,
                                 CallController hardwareManager,
                                 ConnectionSettings connectionSettings,
                                 @SingleCoreExecutor ScheduledExecutorService executor, MessageBus messageBus, PathProvider environment,
                                 StringRetriever stringRetriever, EnrollmentRetryHelper enrollmentRetryHelper) {
        // Arguments are forwarded in declaration order. The scheduler the base presenter receives
        // is the one bound under the SingleCoreExecutor qualifier.
        super(configurationManager, notificationMessageManager, configMessage, commandManager, eventJournal,
                hardwareManager, connectionSettings, executor, messageBus, environment, stringRetriever, enrollmentRetryHelper);
    }
}
