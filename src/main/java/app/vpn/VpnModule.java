/*
 * Guice wiring for VPN profile handling. The outer module is limited to the listed managed modes
 * and Samsung recipe groups, and it binds the profile filter to the legacy adapter. The nested
 * Configuration module registers the settings storage and the configuration manager as singletons
 * and makes the configuration manager the ProfileBinding payload manager. It also adds the "vpn"
 * apply command and the "D" client settings reader. Its three map binders are not created here.
 * They arrive through the setters and must be set before configure runs, or the getters return
 * null.
 */
package app.vpn;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import app.feature.PayloadManager;
import app.modules.BaseBindingsModule;
import app.vpn.config.ClientConfigReader;
import app.vpn.config.ProtocolConfigReader;
import app.vpn.config.RoutesAndDnsReader;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401})
@ModuleId("vpn-profile-creator")
public class VpnModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(VpnProfileFilter.class).to(LegacyVpnAdapter.class);
    }

    @ManagedModes
    @ModuleId("vpn")
    public static class Configuration extends BaseBindingsModule {
        private MapBinder<VpnPolicyKey, VpnProfileManager> policyManagerBinder;
        private MapBinder<String, ClientConfigReader> clientSettingsReaderBinder;
        private MapBinder<String, ProtocolConfigReader> protocolSettingsReaderBinder;

        /**
         * Protected, so a subclass can override it to bind the configuration manager differently.
         */
        protected void bindStatusMonitor() {
            bind(VpnConfigurationManager.class).in(Singleton.class);

        }

        @Override
        protected void configure() {
            bind(VpnSettingsStorage.class).in(Singleton.class);
            bindStatusMonitor();
            // Requests for the ProfileBinding payload manager, such as the one VpnFeature takes,
            // resolve to the singleton configuration manager.
            bind(PayloadManager.class).annotatedWith(ProfileBinding.class).to(VpnConfigurationManager.class);
            // The key "vpn" matches VpnFeature.VPN_TYPE.
            getApplyCommandBinder().addBinding("vpn").to(VpnFeature.class).in(Singleton.class);
            getVpnClientSettingsReaderBinder().addBinding("D").to(RoutesAndDnsReader.class).in(Singleton.class);
        }

        @Override
        public MapBinder<String, ClientConfigReader> getVpnClientSettingsReaderBinder() {
            return clientSettingsReaderBinder;
        }

        @Override
        public MapBinder<VpnPolicyKey, VpnProfileManager> getVpnPolicyManagerBinder() {
            return policyManagerBinder;
        }

        @Override
        public MapBinder<String, ProtocolConfigReader> getVpnProtocolSettingsReaderBinder() {
            return protocolSettingsReaderBinder;
        }

        @Override
        public void setVpnClientSettingsReaderBinder(final MapBinder<String, ClientConfigReader> vpnClientSettingsReaderBinder) {
            this.clientSettingsReaderBinder = vpnClientSettingsReaderBinder;
        }

        @Override
        public void setVpnPolicyManagerBinder(final MapBinder<VpnPolicyKey, VpnProfileManager> vpnPolicyManagerBinder) {
            this.policyManagerBinder = vpnPolicyManagerBinder;
        }

        @Override
        public void setVpnProtocolSettingsReaderBinder(final MapBinder<String, ProtocolConfigReader> vpnProtocolSettingsReaderBinder) {
            this.protocolSettingsReaderBinder = vpnProtocolSettingsReaderBinder;
        }
    }
}
