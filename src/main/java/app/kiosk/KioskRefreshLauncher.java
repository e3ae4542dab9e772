/*
 * Handles a command URI by posting a message with a fixed topic string on the message bus. It
 * ignores both the URI and the activity and always reports the URI as handled.
 */
package app.kiosk;

import android.app.Activity;
import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import toast.ToastManager;

import app.launch.LaunchException;

public class KioskRefreshLauncher extends UriLaunchHandler {

    private final MessageBus messageBus;

    @Inject
    protected KioskRefreshLauncher(ApplicationStartManager startManager,
                                   MessageBus messageBus,
                                   ToastManager messenger) {
        super(startManager, messenger);
        this.messageBus = messageBus;
    }

    @Override
    boolean launch(Activity activity, Uri commandUrl) throws LaunchException {
        // Any further work is done by whatever subscribes to this topic string, not by this class.
        messageBus.post(Message2.create("net.quaritor.mobicontrol.lockdown.kiosk.refresh"));

        return true;
    }
}
