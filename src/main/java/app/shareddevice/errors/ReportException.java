/*
 * SharedDeviceException subtype that can be built only from a message.
 */
package app.shareddevice.errors;

public class ReportException extends SharedDeviceException {

    public ReportException(String message) {
        super(message);
    }
}
