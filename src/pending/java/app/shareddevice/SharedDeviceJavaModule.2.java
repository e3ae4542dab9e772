package app.shareddevice;

import com.google.inject.Singleton;

import app.zenvovo.SharedDeviceAutoLogout;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import net.quaritor.mobicontrol.shareddevice.SharedTordaRiaTimer;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;

@ManagedModes
@ModuleId("shared-device-java")
public class SharedDeviceJavaModule extends BaseBindingsModule {

    /**
     * Protected so a subclass can bind the manager differently.
     */
    protected void bindSharedDeviceManager() {
        bind(SharedDeviceManager.class).in(Singleton.class);
    }

    /**
     * Each type is a singleton, so all injection points share one manager, timer and auto-logout
     * instance.
     */
    @Override
    protected void configure() {
        bindSharedDeviceManager();
        bind(SharedTordaRiaTimer.class).in(Singleton.class);
        bind(SharedDeviceAutoLogout.class).in(Singleton.class);
    }
}
