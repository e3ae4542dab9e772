/*
 * Implements the adapter's success callback by sending a fixed enrollment-OK message name on the
 * injected message bus.
 */
package enrollment4;

import javax.inject.Inject;

import app.messagebus.MessageBus;

public class EnrollmentSuccessNotifier implements DeviceEventAdapter {

    private final MessageBus messageBus;

    @Inject
    public EnrollmentSuccessNotifier(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void notifySuccess() {
        messageBus.sendMessage("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK");
    }
}
