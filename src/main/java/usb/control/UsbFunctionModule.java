package usb.control;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

/**
 * For API level 28 and newer devices, use the bitmask USB function controller
 */
@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("usb-function")
public class UsbFunctionModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Marked for API level 28 and up; it shares the "usb-function" id with
        // UsbFunctionProviderModule. One controller is shared as a singleton.
        bind(UsbFunctionControl.class).to(BitmaskUsbFunctionController.class).in(Singleton.class);
    }
}
