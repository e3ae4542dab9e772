/*
 * Script command, named by UNLOCK_DEVICE, that ignores its arguments and asks
 * SecurityLockoutManager to unlock the device. It returns OK every time unless unlockDevice
 * throws.
 */
package device.control;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockDeviceCommand implements CommandRunner {

    public static final String UNLOCK_DEVICE = "unlock_device";
    private static final Logger LOG = LoggerFactory.getLogger(UnlockDeviceCommand.class);
    private final SecurityLockoutManager lockService;

    @Inject
    public UnlockDeviceCommand(SecurityLockoutManager lockService) {
        this.lockService = lockService;
    }

    @Override
    public ScriptResult execute(String[] args) {
        LOG.debug("Unlocking device");
        lockService.unlockDevice();
        return ScriptResult.OK;
    }
}
