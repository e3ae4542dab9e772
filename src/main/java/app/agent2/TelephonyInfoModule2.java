/*
 * Guice module that makes SignalStrengthMonitor a singleton and serves unannotated TelephonyInfo
 * from a singleton TelephonyInfoDecorator. The named "TelephonyInfo.base" binding is a separate
 * key.
 */
package app.agent2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("telephony-info")
public class TelephonyInfoModule2 extends AbstractModule {
    @Override
    protected void configure() {
        bind(SignalStrengthMonitor.class).in(Singleton.class);
        bind(TelephonyInfo.class).to(TelephonyInfoDecorator.class).in(Singleton.class);
    }
}
