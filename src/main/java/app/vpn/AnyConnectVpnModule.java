/*
 * Acts as a module visitor that creates three Guice map binders from a binder and passes them to
 * each VpnModule.Configuration it visits, so those modules can add entries to shared maps. It
 * ignores any other kind of module.
 */
package app.vpn;

import app.modules.ModuleVisitor;
import app.vpn.config.ClientConfigReader;
import app.vpn.config.ProtocolConfigReader;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;

/**
 * Creates the map binders and hands them to every VpnModule.Configuration it visits, so each such module can
 * add its own entries.
 */
public class AnyConnectVpnModule
        implements ModuleVisitor
{
    /**
     * These three fields stay null until visitBinder runs. visitModule copies whatever they hold
     * at that moment, so visitBinder must be called first.
     */
    private MapBinder<VpnPolicyKey, VpnProfileManager> vpnPolicyManagerBinder;
    private MapBinder<String, ClientConfigReader> vpnClientSettingsReaderBinder;
    private MapBinder<String, ProtocolConfigReader> vpnProtocolSettingsReaderBinder;

    @Override
    public void visitModule(Module module) {
        if (!(module instanceof VpnModule.Configuration)) {
            return;
        }

        VpnModule.Configuration vpnModule = (VpnModule.Configuration)(module);

        vpnModule.setVpnClientSettingsReaderBinder(vpnClientSettingsReaderBinder);
        vpnModule.setVpnPolicyManagerBinder(vpnPolicyManagerBinder);
        vpnModule.setVpnProtocolSettingsReaderBinder(vpnProtocolSettingsReaderBinder);
    }

    @Override
    public void visitBinder(Binder binder) {
        // Each call creates new MapBinder handles on the given binder and replaces the stored
        // ones.
        vpnPolicyManagerBinder = MapBinder.newMapBinder(binder, VpnPolicyKey.class, VpnProfileManager.class);
        vpnClientSettingsReaderBinder = MapBinder.newMapBinder(binder, String.class, ClientConfigReader.class);
        vpnProtocolSettingsReaderBinder = MapBinder.newMapBinder(binder, String.class, ProtocolConfigReader.class);
    }
}
