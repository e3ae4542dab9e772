/*
 * Guice module for the SAMSUNG_MDM55 and SAMSUNG_MDM57 recipes up to Android R. After the bindings
 * from super.configure(), it adds a setwifipacurl script command and makes the Knox-based
 * SamsungWifiProxyUpdater the singleton WifiProxyManager2.
 */
package wifi;

import android.content.Context;
import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.pac.SetWifiPacUrlCommand;

/**
 * Wifi Proxy module binding {@link SamsungWifiProxyUpdater} and the PAC URL script command.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@VersionRange(max = Build.VERSION_CODES.R)
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("wifi-proxy")
public class LegacyWifiProxyModule extends WifiScriptModule {

    public LegacyWifiProxyModule(Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        super.configure();

        getScriptCommandBinder().addBinding("setwifipacurl").to(SetWifiPacUrlCommand.class);

        // The bound updater is the one that can write a PAC URL into a profile (proxy state 2),
        // which pairs it with the setwifipacurl command above.
        bind(WifiProxyManager2.class).to(SamsungWifiProxyUpdater.class).in(Singleton.class);
    }
}
