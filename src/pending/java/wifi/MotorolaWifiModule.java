/*
 * Guice module under the id wifi for the listed Motorola recipes. It makes
 * EnterpriseCertificateConfigurator the singleton WifiProfileFactory, then runs the base
 * AbstractWiFiModule configuration.
 */
package wifi;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.wifi.WifiProfileFactory;
import net.quaritor.mobicontrol.wifi.AbstractWiFiModule;

@RecipeGroup({DeviceModel2.MOTOROLA_MX10,
        DeviceModel2.MOTOROLA_MX11,
        DeviceModel2.MOTOROLA_MX12,
        DeviceModel2.MOTOROLA_MX134,
        DeviceModel2.MOTOROLA_MX321})
@DetectorGroup(Vendor2.MOTOROLA)
@ServiceMarker
@ModuleId("wifi")
public class MotorolaWifiModule extends AbstractWiFiModule {

    @Override
    protected void configure() {
        // This binding is added before super.configure(), so it is in place before the base class
        // registers its own bindings.
        bind(WifiProfileFactory.class).to(EnterpriseCertificateConfigurator.class).in(Singleton.class);
        super.configure();
    }
}
