/*
 * For the ZEBRA_EMDK, ZEBRA_MX321 and ZEBRA_PLUS recipes from Android KitKat on, in the
 * AFW_COPE_MANAGED_DEVICE and AFW_MANAGED_DEVICE modes. It fills the Wi-Fi binding hook of
 * AbstractWifiModule by making ZebraWifiFrequencyBand the singleton FrequencyBandController.
 */
package wifi;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.ZEBRA_EMDK, DeviceModel2.ZEBRA_MX321, DeviceModel2.ZEBRA_PLUS})
@VersionRange(min = Build.VERSION_CODES.KITKAT)
@ModuleId("wifi-frequency-band")
public class ZebraWifiFrequencyBandModule extends AbstractWifiModule {

    @Override
    protected void configureWifiBindings() {
        bind(FrequencyBandController.class).to(ZebraWifiFrequencyBand.class).in(Singleton.class);
    }
}
