/*
 * Contract for powering the device off; implementations report failure with ShutdownException.
 */
package device.control;

public interface DeviceShutdown {
    void shutdown() throws ShutdownException;
}
