/*
 * Answers a device information message by refreshing the snapshot stream, marking the message as a
 * response if it was a request, sending it, and then posting a bus notice that the snapshot was
 * sent.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.messagebus.MessageBus;

import comm.messages.CommDeviceInfoMsg;
import comm.messages.CommException;

import device.snapshot.SnapshotStream;

/**
 * Handler for device information request.
 */
public class DeviceInfoHandler extends MessageHandlerBase<CommDeviceInfoMsg> {

    private final SnapshotStream snapshot;

    @Inject
    public DeviceInfoHandler(final SnapshotStream snapshot,
                             final MessageBus messageBus) {
        super(messageBus);
        this.snapshot = snapshot;
    }


    @Override
    public String toString() {
        return "DeviceInfoHandler{}";
    }

    @Override
    public void handle(CommDeviceInfoMsg deviceInfo) throws CommException {
        try {
            // The snapshot is refreshed first so the data sent reflects the current device state.
            snapshot.update();
            if (deviceInfo.isRequest()) {
                deviceInfo.setResponseFlag();
            }

            sendMessage(deviceInfo);
            messageBus.postMessage("net.quaritor.mobicontrol.SNAPSHOT_SENT");
        } catch (Exception e) {
            throw new CommException(e);
        }

    }
}
