/*
 * Turns the outcome of an application wipe into one InstallStatusMsg for the server, then notifies
 * the script retry service with the WIPE_APPLICATION command. reportWipeApplicationStatus builds
 * the message from both package collections and sends it through the message listener before the
 * retry service is notified.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.script.CommandListener;
import app.script.ScriptCommand;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.InstallStatusMsg;
import comm.messages.MessageListener;

import app.agent2.PhoneIdentifiers;

/**
 * Class which notifies the {@link MessageListener} about wipe application status.
 */
public final class WipeApplicationStatusReporter {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(WipeApplicationStatusReporter.class);

    private final PhoneIdentifiers hardwareInfo;
    private final MessageListener commMessageSenderWrapper;
    private final CommandListener scriptRetryService;

    @Inject
    public WipeApplicationStatusReporter(PhoneIdentifiers hardwareInfo, MessageListener commMessageSenderWrapper, CommandListener scriptRetryService) {
        this.hardwareInfo = hardwareInfo;
        this.commMessageSenderWrapper = commMessageSenderWrapper;
        this.scriptRetryService = scriptRetryService;
    }

    /**
     * The message carries the device id. Both collections are walked in full, and empty
     * collections give a message with no package entries. markLastEntry and complete are called
     * only after every entry is added.
     */
    private InstallStatusMsg createMessage(Collection<String> succeeded, Collection<String> failed) {
        InstallStatusMsg message = new InstallStatusMsg(hardwareInfo.getDeviceId());
        for (String packageName : succeeded) {
            message.addAppFailed(packageName);
        }
        for (String packageName2 : failed) {
            message.addAppCleared(packageName2);
        }
        message.markLastEntry();
        message.complete();
        return message;
    }

    public final void reportWipeApplicationStatus(Collection<String> succeeded, Collection<String> failed) {
        InstallStatusMsg message = createMessage(succeeded, failed);
        LOGGER.debug("Notifying application wipe status to server: {}", message);
        // Sending comes first; if onMessage throws, the retry service is never notified.
        this.commMessageSenderWrapper.onMessage(message);
        this.scriptRetryService.onCommand(ScriptCommand.WIPE_APPLICATION);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
