/*
 * Guice module for the vpn-client id that registers singleton services and adds entries to map
 * binders keyed by protocol strings. configure binds the "N" provider first and then the "F" XML
 * client. Each adds a client-settings reader and a protocol-settings reader under its key, and
 * each registers one policy manager.
 */
package app.vpn;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.vpn.config.AuthAndAppsReader;
import app.vpn.config.EapSettingsReader;
import app.vpn.config.LoggingOptionsReader;
import app.vpn.config.RoutesAndDnsReader;

@ManagedModes
@ModuleId("vpn-client")
public class VpnClientModule extends VpnModule.Configuration {
    private void bindXmlClient() {
        bind(XmlVpnClient.class).in(Singleton.class);
        bind(F5ServiceClient.class).in(Singleton.class);

        getVpnClientSettingsReaderBinder().addBinding("F").to(RoutesAndDnsReader.class).in(Singleton.class);
        // This policy key pairs "D" with "F", unlike the ("N", "N") key bound in
        // bindPolicyManager. "F" is the same string as VpnAuthSettings.PROTOCOL_TYPE.
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "F")).to(XmlVpnProfileManager.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding("F").to(AuthAndAppsReader.class).in(Singleton.class);
    }

    private void bindKnoxProvider() {
        bind(VpnDisconnectListener.class).in(Singleton.class);
        bind(NetMotionVpnManager.class).in(Singleton.class);

        getVpnClientSettingsReaderBinder().addBinding("N").to(LoggingOptionsReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding("N").to(EapSettingsReader.class).in(Singleton.class);

        bindPolicyManager();
    }

    @Override
    protected void configure() {
        bindKnoxProvider();
        bindXmlClient();
    }

    /**
     * Protected, so a subclass can replace how the "N" policy manager is bound while keeping the
     * rest of bindKnoxProvider.
     */
    protected void bindPolicyManager() {
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("N", "N")).to(KnoxVpnPolicyManager.class).in(Singleton.class);
    }
}
