/*
 * Single-method contract for an action that takes no input and returns no result.
 */
package device.control;

public interface DeviceAction {
    void execute();
}
