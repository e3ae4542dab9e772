/*
 * Provides the JavaScript network object. The activeNetwork and allNetworks getters build fresh
 * Network objects through the factory on every read. The SSID getter reads the current WiFi name
 * from ConnectivityState. The constructor registers this object as the factory's parent scope, so
 * each object the factory creates sits under it.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.network;

import com.google.inject.Inject;
import com.google.inject.Provider;

import app.util.StringUtils;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;

import app.netinfo.ConnectivityState;

public class NetworkHostObject extends BaseInjectableHostObject {

    public static final String JAVASCRIPT_CLASS_NAME = "network";
    private final NetworkClassHostObjectFactory networkClassHostObjectFactory;
    /**
     * Injected under the parameter name wifiNetworkInfo and read only by getSsid.
     */
    private final ConnectivityState networkInfo;

    @JavaScriptClass
    public NetworkClassPrototypeHostObject networkClassPrototypeHostObject;

    @JavaScriptClass
    public IpAddressPrototypeHostObject ipAddressPrototypeHostObject;

    @Inject
    public NetworkHostObject(@HostObjects Map<String, Provider<BaseInjectableHostObject>> injectableHostObjects,
                             ConnectivityState wifiNetworkInfo, NetworkClassHostObjectFactory hostObjectFactory) {
        super(JAVASCRIPT_CLASS_NAME, injectableHostObjects);
        this.networkInfo = wifiNetworkInfo;
        this.networkClassHostObjectFactory = hostObjectFactory;
        this.networkClassHostObjectFactory.setParentScope(this);
    }

    @JavaScriptGetter("activeNetwork")
    public NetworkClassHostObject getActiveNetwork() {
        // May be null when there is no current network.
        return networkClassHostObjectFactory.createActiveNetworkClassHostObject();
    }

    @JavaScriptGetter("allNetworks")
    @SuppressWarnings("unchecked")
    public NativeArrayHostObject<NetworkClassHostObject> getAllNetworks() {
        return createNativeArray(networkClassHostObjectFactory.createAllNetworks());
    }

    @JavaScriptGetter
    public String getSsid() {
        // Returns a name only when a network is available, WiFi is enabled and the name is
        // non-empty. If any check fails, for example WiFi is off while the device is connected
        // over cellular, the result is null.
        if (networkInfo.isNetworkAvailable() && networkInfo.isWifiEnabled()) {
            String networkName = networkInfo.getNetworkName();
            if (!StringUtils.isNullOrEmpty(networkName)) {
                return networkName;
            }
        }
        return null;
    }
}
