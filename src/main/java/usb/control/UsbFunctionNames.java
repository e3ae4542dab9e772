/*
 * String constants shared by the USB classes: function names passed to UsbManager and the
 * controllers, the USB state broadcast action and the connected extra read by the unplug alert
 * receiver, and the attach actions. INSTANCE is the only instance the private constructor allows.
 */
package usb.control;

public final class UsbFunctionNames {
    private UsbFunctionNames() {
    }

    public final static UsbFunctionNames INSTANCE = new UsbFunctionNames();

    public final static String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    public final static String CONNECTED = "connected";
    public final static String MTP = "mtp";
    public final static String PTP = "ptp";
    public final static String MIDI = "midi";
    public final static String NONE = "none";
    public final static String MASS_STORAGE = "mass_storage";
    public final static String ACCESSORY = "accessory";

    public final static String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public final static String ACTION_USB_ACCESSORY_ATTACHED = "android.hardware.usb.action.USB_ACCESSORY_ATTACHED";
}
