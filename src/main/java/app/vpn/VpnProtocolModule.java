/*
 * Extends the VPN configuration module by registering seven protocol settings readers in the
 * protocol map binder, each a singleton keyed by a single letter. The base bindings from
 * super.configure are kept. The protocol binder must have been set through its setter before
 * configure runs. The class is abstract, so only a concrete subclass gets installed.
 */
package app.vpn;

import com.google.inject.Singleton;

import app.vpn.config.EncryptionLevelReader;
import app.vpn.config.FixedValueClientReader;
import app.vpn.config.FixedValueProtocolReader;
import app.vpn.config.IpsecCredentialsReader;
import app.vpn.config.IpsecIdentifierReader;
import app.vpn.config.IpsecPskReader;
import app.vpn.config.IpsecSharedSecretReader;

public abstract class VpnProtocolModule extends VpnModule.Configuration {

    @Override
    protected void configure() {
        super.configure();
        // Keys must be unique within the map binder. Adding the same letter twice fails when the
        // injector is built.
        getVpnProtocolSettingsReaderBinder().addBinding("P").to(EncryptionLevelReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding("L").to(IpsecSharedSecretReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding("X").to(IpsecPskReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding("Y").to(FixedValueClientReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding("Z").to(FixedValueProtocolReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding("M").to(IpsecIdentifierReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding("O").to(IpsecCredentialsReader.class).in(Singleton.class);
    }
}
