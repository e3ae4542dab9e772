/*
 * Thin wrapper over the Samsung SecurityPolicy lockout API. lockDevice locks the device for a
 * package with a message and a list of packages kept reachable, and unlockDevice removes that
 * lockout.
 */
package device.control;

import android.app.enterprise.SecurityPolicy;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class handling locking and unlocking device via {@link SecurityPolicy}
 */
public class SecurityLockoutManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityLockoutManager.class);
    private final SecurityPolicy securityPolicy;

    @Inject
    public SecurityLockoutManager(final SecurityPolicy securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public void lockDevice(final String packageName, final String message, final List<String> whitelistedPackages) {
        LOGGER.debug("locking device with message {}", message);
        // The message and whitelisted packages are passed unchanged; the message also appears in
        // the debug log.
        securityPolicy.lockoutDevice(packageName, message, whitelistedPackages);
        LOGGER.debug("Locked");
    }

    public void unlockDevice() {
        securityPolicy.removeDeviceLockout();
        LOGGER.debug("Unlocked");
    }

}
