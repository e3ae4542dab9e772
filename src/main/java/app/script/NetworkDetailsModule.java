/*
 * From Android O upward, maps "ifconfig" to DnsInfoCommand in place of InterfaceInfoCommand by
 * overriding the hook that the parent's configure calls.
 */
package app.script;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import evrovia.DnsInfoCommand;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("network-details-command")
public class NetworkDetailsModule extends NetworkDetailsBaseModule {
    @Override
    protected void bindNetworkCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        // Because super is not called, the parent's binding of the same key never happens.
        scriptCommandBinder.addBinding("ifconfig").to(DnsInfoCommand.class).in(Singleton.class);
    }
}
