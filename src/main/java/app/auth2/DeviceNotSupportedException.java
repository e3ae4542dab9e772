/*
 * Signals that the device is not supported for enrollment; carries no data.
 */
package app.auth2;

public class DeviceNotSupportedException extends EnrollmentException { }
