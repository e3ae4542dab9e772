/*
 * Turns the outcome of a passcode reset into a server status report. After
 * listenForResetPasswordStatus registers it on the bus for the RESET_PASSWORD action, the
 * "success" or "failed" message sent by ResetPassCodeService arrives in receive. Each report
 * unregisters the listener, builds a passcode-on or passcode-off install status message for this
 * device, hands it to the comm sender and tells the script retry service the reset command
 * finished.
 */
package net.quaritor.mobicontrol.auth;

import app.script.CommandListener;
import app.script.ScriptCommand;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

import comm.messages.InstallStatusMsg;
import comm.messages.MessageListener;

import app.agent2.PhoneIdentifiers;

/**
 * Reset password status Reporter
 */
public final class ResetPasswordStatusReporter implements MessageReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResetPasswordStatusReporter.class);

    private final PhoneIdentifiers hardwareInfo;
    private final MessageBus messageBus;
    private final MessageListener commMessageSenderWrapper;
    private final CommandListener scriptRetryService;

    @Inject
    public ResetPasswordStatusReporter(
            final PhoneIdentifiers hardwareInfo,
            final MessageBus messageBus,
            final MessageListener commMessageSenderWrapper,
            final CommandListener scriptRetryService
    ) {
        this.hardwareInfo = hardwareInfo;
        this.messageBus = messageBus;
        this.commMessageSenderWrapper = commMessageSenderWrapper;
        this.scriptRetryService = scriptRetryService;
    }

    private InstallStatusMsg createMessage(boolean success) {
        InstallStatusMsg result = new InstallStatusMsg(hardwareInfo.getDeviceId());

        if (success) {
            result.addPasscodeOn();
        } else {
            result.addPasscodeOff();
        }

        result.complete();

        return result;
    }

    private void report(final boolean success) {
        // Unregistering first makes each registration yield a single report. Another reset needs
        // another call to listenForResetPasswordStatus.
        messageBus.unregisterListener("net.quaritor.mobicontrol.auth.RESET_PASSWORD", this);

        InstallStatusMsg installStatusMessage = createMessage(success);
        LOGGER.debug("Notifying reset password status to server: {}", installStatusMessage);
        commMessageSenderWrapper.onMessage(installStatusMessage);
        // Runs after the server message is handed off, on both success and failure paths.
        scriptRetryService.onCommand(ScriptCommand.RESET_PASSWORD);
    }

    public void listenForResetPasswordStatus() {
        messageBus.registerListener("net.quaritor.mobicontrol.auth.RESET_PASSWORD", this);
    }

    @Override
    public void receive(final Message2 message) {
        // Any message action other than "success" is reported as a failure.
        report(message.matchesAction("success"));
    }

    /**
     * Sends the failure report directly and also removes the bus listener, so a later reset
     * message is not reported unless listening starts again.
     */
    public void reportFailure() {
        report(false);
    }
}
