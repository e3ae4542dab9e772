/*
 * Registers Knox VPN policy managers and protocol settings readers for the listed Samsung MDM and
 * Knox groups in managed-device modes. Each policy key (D, x) is paired with a settings reader
 * registered under the same letter x. P, L, X, Y, Z, O and Q each appear once in both maps, and
 * every binding is a singleton.
 */
package app.vpn;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.vpn.config.EncryptionLevelReader;
import app.vpn.config.FixedValueClientReader;
import app.vpn.config.FixedValueProtocolReader;
import app.vpn.config.IpsecCredentialsReader;
import app.vpn.config.IpsecIdentifierOnlyReader;
import app.vpn.config.IpsecPskReader;
import app.vpn.config.IpsecSharedSecretReader;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({SAMSUNG_MDM4, SAMSUNG_MDM401, SAMSUNG_MDM5, SAMSUNG_MDM55, SAMSUNG_MDM57,
    SAMSUNG_KNOX2, SAMSUNG_KNOX22, SAMSUNG_KNOX23, SAMSUNG_KNOX24, SAMSUNG_KNOX30,
    SAMSUNG_KNOX32, SAMSUNG_KNOX321, SAMSUNG_KNOX33, SAMSUNG_KNOX34})

@ModuleId("vpn-samsung")
public class SamsungVpnPolicyModule extends VpnModule.Configuration {
  @Override
  protected void configure() {
    // The first key part is D in every entry here; only the second letter varies.
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "P")).to(KnoxServerFirstVpnPolicy.class).in(Singleton.class);
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "L")).to(KnoxDomainFirstVpnPolicy.class).in(Singleton.class);
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "X")).to(IpsecXauthPskVpnProfileCreator.class).in(Singleton.class);
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "Y")).to(IpsecXauthRsaVpnProfileCreator.class).in(Singleton.class);
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "Z")).to(IpsecHybridRsaPolicy.class).in(Singleton.class);
    // O and Q match the TAG constants of IpsecPskProfile and IpsecIdentifierProfile.
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "O")).to(IkeV2PskAdminProfileFactory.class).in(Singleton.class);
    getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "Q")).to(IkeV2RsaAdminProfileFactory.class).in(Singleton.class);

    // Reader keys repeat the policy letters in the same order, one reader per policy entry, so a
    // new letter needs a line in both groups.
    getVpnProtocolSettingsReaderBinder().addBinding("P").to(EncryptionLevelReader.class).in(Singleton.class);
    getVpnProtocolSettingsReaderBinder().addBinding("L").to(IpsecSharedSecretReader.class).in(Singleton.class);
    getVpnProtocolSettingsReaderBinder().addBinding("X").to(IpsecPskReader.class).in(Singleton.class);
    getVpnProtocolSettingsReaderBinder().addBinding("Y").to(FixedValueClientReader.class).in(Singleton.class);
    getVpnProtocolSettingsReaderBinder().addBinding("Z").to(FixedValueProtocolReader.class).in(Singleton.class);
    getVpnProtocolSettingsReaderBinder().addBinding("O").to(IpsecCredentialsReader.class).in(Singleton.class);
    getVpnProtocolSettingsReaderBinder().addBinding("Q").to(IpsecIdentifierOnlyReader.class).in(Singleton.class);
  }
}
