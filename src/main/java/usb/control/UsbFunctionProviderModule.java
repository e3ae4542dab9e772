/*
 * Binds UsbFunctionControl to UsbFunctionProvider in singleton scope, so the implementation is
 * chosen once per injector and then reused.
 */
package usb.control;

import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ModuleMarker
@ModuleId("usb-function")
public class UsbFunctionProviderModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(UsbFunctionControl.class).toProvider(UsbFunctionProvider.class).in(Singleton.class);
    }
}
