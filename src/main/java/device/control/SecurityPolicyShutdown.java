/*
 * DeviceShutdown that powers the device off through the enterprise SecurityPolicy.
 */
package device.control;

import android.app.enterprise.SecurityPolicy;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityPolicyShutdown implements DeviceShutdown {
    private static final Logger logger = LoggerFactory.getLogger(SecurityPolicyShutdown.class);

    private final SecurityPolicy securityPolicy;


    @Inject
    public SecurityPolicyShutdown(SecurityPolicy securityPolicy){
        this.securityPolicy = securityPolicy;
    }

    @Override
    public void shutdown() throws ShutdownException {
        logger.debug("shutdown device");
        try {
            securityPolicy.powerOffDevice();
        }catch(RuntimeException e){
            // Runtime failures from powerOffDevice are wrapped in ShutdownException, so callers
            // deal with one declared type. Errors are not caught and propagate unchanged.
            throw new ShutdownException("Failed to shutdown device", e);
        }
    }
}
