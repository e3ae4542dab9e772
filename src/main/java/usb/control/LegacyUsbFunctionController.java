/*
 * Controls USB functions through the older string-based, single-function UsbManager calls. Checks
 * go straight to the deprecated isFunctionEnabled. Switching goes through setFunction, which looks
 * up setCurrentFunction(String) by reflection on every call.
 */
package usb.control;

import android.hardware.usb.UsbManager;

import com.google.common.annotations.VisibleForTesting;

public class LegacyUsbFunctionController implements UsbFunctionControl {

    private final UsbManager usbManager;

    public LegacyUsbFunctionController(UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    @Override
    @SuppressWarnings("deprecation")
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

    @VisibleForTesting
    void setFunction(final String function) {
        // setCurrentFunction(String) is the platform's up to Android 7.1, this controller's range; the
        // Android 15 platform the build compiles against no longer declares it.
        try {
            UsbManager.class.getMethod("setCurrentFunction", String.class).invoke(usbManager, function);
        } catch (ReflectiveOperationException e) {
            // Any lookup or invocation failure reaches callers of enableMtp or enableAccessory as
            // an unchecked IllegalStateException, including an exception thrown inside the
            // platform method.
            throw new IllegalStateException(e);
        }
    }
}
