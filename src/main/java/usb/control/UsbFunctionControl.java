/*
 * Checks named USB functions and switches the device to MTP or accessory mode.
 */
package usb.control;

public interface UsbFunctionControl {
    boolean isFunctionEnabled(String functionName);
    void enableMtp();
    void enableAccessory();
}
