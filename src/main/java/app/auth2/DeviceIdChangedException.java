/*
 * Signals that the device id changed and carries the new id as its only data.
 */
package app.auth2;

public class DeviceIdChangedException extends EnrollmentException {

    private final String newId;

    public DeviceIdChangedException(String newId) {
        this.newId = newId;
    }

    public String getNewId() {
        return this.newId;
    }
}
