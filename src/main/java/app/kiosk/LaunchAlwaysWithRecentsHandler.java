/*
 * Deprecated package launcher that lets launched tasks appear in recents. Its flags match
 * LaunchAlwaysHandler without EXCLUDE_FROM_RECENTS, and every launch also reports the deprecation.
 */
package app.kiosk;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.messagebus.MessageBus;

import strings.StringKey;
import strings.StringRetriever;
import comm.messages.LogEventType;
import ds.message.LogLevel;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

@Deprecated
public class LaunchAlwaysWithRecentsHandler extends LaunchAlwaysHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LaunchAlwaysWithRecentsHandler.class);

    private final MessageBus messageBus;
    private final StringRetriever settingsProvider;

    @Inject
    public LaunchAlwaysWithRecentsHandler(
            ApplicationStartManager applicationStartManager,
            ToastManager toastManager,
            PackageManager packageManager,
            MessageBus messageBus,
            StringRetriever settingsProvider) {
        super(applicationStartManager, toastManager, packageManager);
        this.messageBus = messageBus;
        this.settingsProvider = settingsProvider;
    }

    @Override
    protected void addLaunchFlags(Intent intent) {
        // Runs on every launch. A localized deprecation warning is posted on the message bus as a
        // custom log message at WARN level and is also written to the local log, so repeated
        // launches produce repeated warnings.
        String message = settingsProvider.getString(StringKey.LAUNCHALWAYSWITHRECENTS_DEPRECATED);
        messageBus.sendMessage(DsMessage.create(message, LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
        LOGGER.warn("LaunchAlwaysWithRecents has been deprecated and will be deleted in the future");

        // Leaving out EXCLUDE_FROM_RECENTS is the only flag difference from the parent.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("LAUNCH_FROM", "SOTI_KIOSK");
    }
}
