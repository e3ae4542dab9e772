/*
 * Guice module that binds CommClient.Full to WakeLockCommClient as a singleton, so every injection
 * of CommClient.Full shares one WakeLockCommClient instance.
 */
package commconfig;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.WakeLockCommClient;

/**
 * Binds the {@link CommClient} interface to {@link WakeLockCommClient}.
 */
@ManagedModes
@ModuleId(value = "comm-client")
public class CommClientModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(CommClient.Full.class).to(WakeLockCommClient.class).in(Singleton.class);
    }
}
