/*
 * Signals that the device was renamed and carries the new device name as its only data.
 */
package app.auth2;

public class DeviceRenamedException extends EnrollmentException {

    private final String newDeviceName;

    public DeviceRenamedException(String newDeviceName) {
        this.newDeviceName = newDeviceName;
    }

    public String getNewDeviceName() {
        return this.newDeviceName;
    }
}
