package afw.provisioning;

/**
 * An account could not be removed while the device's work accounts were provisioned or reset.
 */
public class ProvisioningException extends Exception {

    public ProvisioningException(String message) {
        super(message);
    }

    public ProvisioningException(String message, Throwable cause) {
        super(message, cause);
    }
}
