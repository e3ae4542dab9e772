/*
 * Binds NetworkStateReceiverBase to NetworkDiagnosticsReporter and scopes the reporter as a
 * singleton, so both keys resolve to one shared reporter.
 */
package app.netinfo;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("network-logger")
public class NetworkLoggerModule2 extends AbstractModule {
    @Override
    public void configure() {
        bind(NetworkStateReceiverBase.class).to(NetworkDiagnosticsReporter.class);
        bind(NetworkDiagnosticsReporter.class).in(Singleton.class);
    }
}
