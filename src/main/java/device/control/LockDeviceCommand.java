/*
 * Script command that locks the device through SecurityLockoutManager. It takes an encrypted
 * password, a lock message and an optional list of app entries.
 */
package device.control;

import com.google.inject.Inject;

import app.certificate.StringCipher;
import app.script.CommandRunner;
import app.script.ScriptResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockDeviceCommand implements CommandRunner {
    public static final String COMMAND_NAME = "lock_device";
    private static final Logger logger = LoggerFactory.getLogger(LockDeviceCommand.class);
    private static final int MIN_ARGUMENTS = 2;
    private final SecurityLockoutManager deviceLocker;

    @Inject
    public LockDeviceCommand(SecurityLockoutManager deviceLocker) {
        this.deviceLocker = deviceLocker;
    }

    @Override
    public ScriptResult execute(String[] args) {
        if (args.length < MIN_ARGUMENTS) {
            logger.error("Not enough parameters for {} command. At least password and message are required", COMMAND_NAME);
            return ScriptResult.FAILED;
        }
        // The password arrives encrypted and is decrypted before use; the message is passed on as
        // given.
        String password = StringCipher.decrypt(args[0], true);
        String message = args[1];
        // Arguments after the second become the app list: ["p", "msg", "a", "b"] gives [a, b],
        // while exactly two arguments give an empty list.
        List<String> apps = args.length > MIN_ARGUMENTS ? Arrays.asList(Arrays.copyOfRange(args, MIN_ARGUMENTS, args.length)) : Collections.emptyList();
        logger.debug("Locking device");
        deviceLocker.lockDevice(password, message, apps);
        return ScriptResult.OK;
    }
}
