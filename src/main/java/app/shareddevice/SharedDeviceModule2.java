package app.shareddevice;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.zenvovo.SharedDeviceAutoLogout;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.shareddevice.SharedTordaRiaTimer;

/**
 * The shared device session module of every managed mode: one shared device manager, the shared
 * TordaRia timer and the auto-logout, each a singleton. The Android Enterprise managed device
 * module (SharedDeviceJavaModule) extends it and binds the SSO manager instead.
 */
@ManagedModes
@ModuleId("shared-device-java")
public class SharedDeviceModule2 extends BaseBindingsModule {

    /**
     * Protected so a subclass can bind the manager differently.
     */
    protected void bindSharedDeviceManager() {
        bind(SharedDeviceManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindSharedDeviceManager();
        bind(SharedTordaRiaTimer.class).in(Singleton.class);
        bind(SharedDeviceAutoLogout.class).in(Singleton.class);
    }
}
