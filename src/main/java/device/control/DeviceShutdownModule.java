/*
 * Guice module for Android O and later, id device-shutdown, that binds DeviceShutdown to a
 * singleton RequestShutdownReceiver; SamsungKnox33ShutdownModule uses the same id.
 */
package device.control;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.VersionRange;
import app.modules.ModuleId;

@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("device-shutdown")
public class DeviceShutdownModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DeviceShutdown.class).to(RequestShutdownReceiver.class).in(Singleton.class);
    }

}
