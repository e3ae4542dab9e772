/*
 * Controls USB functions through UsbManager's string-based calls. Checks delegate to
 * isFunctionEnabled, and switches call setCurrentFunction with the function name and false. The
 * provider picks this class from Android 8.0, or on 7.1 when that two-argument method exists.
 */
package usb.control;

import android.hardware.usb.UsbManager;

public class UsbFunctionController implements UsbFunctionControl {
    private final UsbManager usbManager;

    UsbFunctionController(final UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    @Override
    public boolean isFunctionEnabled(String functionName) {
        return usbManager.isFunctionEnabled(functionName);
    }

    @Override
    public void enableMtp() {
        setFunction(UsbFunctionNames.MTP);
    }

    @Override
    public void enableAccessory() {
        setFunction(UsbFunctionNames.ACCESSORY);
    }

    void setFunction(final String function) {
        usbManager.setCurrentFunction(function, false);
    }
}
