/*
 * Dependency bindings for the Wi-Fi feature under the module id "wifi", tied by its annotations to
 * the DeviceModel2.ZEBRA_MX321 recipe group and the Vendor2.ZEBRA detector group. It binds
 * ZebraWiFi802dManager as the FileOutputHandler and, unlike AbstractWiFiModule, also binds
 * WifiProfileFactory to ReflectiveEnterpriseConfigurator; every binding is a singleton.
 */
package net.quaritor.mobicontrol.wifi;

import app.feature.Feature;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.wifi.WifiProfileFactory;

import wifi.FileOutputHandler;
import wifi.ReflectiveEnterpriseConfigurator;
import wifi.WifiController;
import wifi.WifiNetworkAdder;

@RecipeGroup({DeviceModel2.ZEBRA_MX321})
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("wifi")
public class ZebraWiFiModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(FileOutputHandler.class).to(ZebraWiFi802dManager.class).in(Singleton.class);
        bind(WifiController.class).to(WifiNetworkAdder.class).in(Singleton.class);

        bind(Feature.class).to(WiFiProcessor.class).in(Singleton.class);

        bind(WifiProfileFactory.class).to(ReflectiveEnterpriseConfigurator.class).in(Singleton.class);
    }
}
