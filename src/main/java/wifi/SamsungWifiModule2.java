/*
 * Guice module that, per its annotations, applies to Samsung and Google devices on the listed
 * Samsung MDM models and managed-device modes, up to Android R. It binds the Knox profile builder
 * as the Wi-Fi profile factory, SamsungWifiAdapter as the Wi-Fi controller, and WiFiProcessor to
 * itself, each as a singleton.
 */
package wifi;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.modules.VersionRange;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.wifi.KnoxWifiProfileBuilder;
import app.wifi.WifiProfileFactory;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.wifi.WiFiProcessor;

@VersionRange(max = Build.VERSION_CODES.R)
@ModuleId("wifi")
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@ServiceMarker
public class SamsungWifiModule2 extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiProfileFactory.class).to(KnoxWifiProfileBuilder.class).in(Singleton.class);
        bind(WifiController.class).to(SamsungWifiAdapter.class).in(Singleton.class);
        // Untargeted binding: WiFiProcessor is built as its own class but shared as one instance.
        bind(WiFiProcessor.class).in(Singleton.class);
    }
}
