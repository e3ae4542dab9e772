/*
 * Chooses the UsbFunctionControl implementation from the running platform level. Android 8.0 and
 * newer get UsbFunctionController. Android 7.1 gets it only if UsbManager declares
 * setCurrentFunction(String, boolean). Every other level falls back to
 * LegacyUsbFunctionController.
 */
package usb.control;

import android.hardware.usb.UsbManager;
import android.os.Build;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class UsbFunctionProvider implements Provider<UsbFunctionControl> {

    private final UsbManager usbManager;

    @Inject
    public UsbFunctionProvider(final UsbManager usbManager) {
        this.usbManager = usbManager;
    }

    @Override
    public UsbFunctionControl get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new UsbFunctionController(usbManager);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            // Some API 25 builds lack setCurrentFunction(String, boolean); detect it by reflection
            try {
                UsbManager.class.getMethod("setCurrentFunction", String.class, boolean.class);
                return new UsbFunctionController(usbManager);
            } catch (NoSuchMethodException e) {
                return new LegacyUsbFunctionController(usbManager);
            }
        }
        // Reached only for levels below 7.1, because the N_MR1 branch always returns before this
        // line.
        return new LegacyUsbFunctionController(usbManager);
    }
}
