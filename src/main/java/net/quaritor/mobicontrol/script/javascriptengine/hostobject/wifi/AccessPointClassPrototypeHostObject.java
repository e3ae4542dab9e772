/*
 * Prototype for the script class AccessPoint, tying that name to AccessPointClassHostObject. It
 * holds the injected WifiController, which access point instances reach by casting their prototype
 * to this type and calling getWifiManager, for example when resolving their state from an SSID.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;

import wifi.WifiController;

public class AccessPointClassPrototypeHostObject extends BaseClassPrototypeHostObject<AccessPointClassHostObject> {
    public static final String JAVASCRIPT_CLASS_NAME = "AccessPoint";

    private final WifiController wifiManager;

    @Inject
    public AccessPointClassPrototypeHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectProviders, final WifiController wifiManager) {
        super(AccessPointClassHostObject.class, JAVASCRIPT_CLASS_NAME, hostObjectProviders);
        this.wifiManager = wifiManager;
    }

    public WifiController getWifiManager() {
        return wifiManager;
    }
}
