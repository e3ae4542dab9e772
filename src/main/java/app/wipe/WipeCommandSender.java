/*
 * Asks the device owner service to wipe by calling uninstallApps with a one-element array holding
 * the fixed name __agentwipe.
 */
package app.wipe;

import com.google.inject.Inject;

import agent.messaging.DeviceOwnerServiceWrapper;

public class WipeCommandSender {
    private final DeviceOwnerServiceWrapper deviceOwnerService;

    @Inject
    public WipeCommandSender(DeviceOwnerServiceWrapper deviceOwnerService) {
        this.deviceOwnerService = deviceOwnerService;
    }

    public void sendWipeCommand() {
        deviceOwnerService.uninstallApps(new String[]{"__agentwipe"});
    }
}
