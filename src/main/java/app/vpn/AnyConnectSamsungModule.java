/*
 * Registers AnyConnect VPN support for the Samsung device models and vendor listed in its
 * annotations. configure() adds two singleton entries to map binders that the
 * VpnModule.Configuration base supplies: the AnyConnect profile manager under policy key ("D",
 * "C"), and a certificate protocol reader under "C".
 */
package app.vpn;

import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.vpn.config.CertificateProtocolReader;

import com.google.inject.Singleton;

@ContextMarker()
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4,
         DeviceModel2.SAMSUNG_MDM401,
         DeviceModel2.SAMSUNG_MDM5,
         DeviceModel2.SAMSUNG_MDM55,
         DeviceModel2.SAMSUNG_MDM57,
         DeviceModel2.SAMSUNG_KNOX2,
         DeviceModel2.SAMSUNG_KNOX22,
         DeviceModel2.SAMSUNG_KNOX23,
         DeviceModel2.SAMSUNG_KNOX24,
         DeviceModel2.SAMSUNG_KNOX30,
         DeviceModel2.SAMSUNG_KNOX32,
         DeviceModel2.SAMSUNG_KNOX321,
         DeviceModel2.SAMSUNG_KNOX33,
         DeviceModel2.SAMSUNG_KNOX34,
         })
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId(value="vpn-samsung-anyconnect")
public class AnyConnectSamsungModule
        extends VpnModule.Configuration
{
    @Override
    protected void configure() {
        // The key pairs two tags, and a lookup must use exactly ("D", "C") to reach
        // AnyConnectVpnPolicy.
        getVpnPolicyManagerBinder().addBinding(VpnPolicyKey.of("D", "C"))
                .to(AnyConnectVpnPolicy.class)
                .in(Singleton.class);

        getVpnProtocolSettingsReaderBinder().addBinding("C")
                .to(CertificateProtocolReader.class)
                .in(Singleton.class);
    }
}
