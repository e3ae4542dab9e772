/*
 * Turns network info from NetworkInfoSource into Network and IpAddress host objects. Every object
 * it builds, network or address, passes through initJavaScriptApi before it is returned, and each
 * network gets the shared signal-strength helper. Each call reads the source again and creates new
 * objects, so callers always get a fresh snapshot. Because equality depends only on the info,
 * objects from separate calls still compare equal when their infos do.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.network;

import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cellular.SignalStrengthHelper;

import app.netinfo.IpAddressInfo;
import app.netinfo.NetworkInfo2;
import app.netinfo.NetworkInfoSource;

class NetworkClassHostObjectFactory extends DynamicHostObjectFactory {
    private final NetworkInfoSource networkConnectivityInfoBuilder;
    private final SignalStrengthHelper signalStrengthHelper;

    @Inject
    NetworkClassHostObjectFactory(
        NetworkInfoSource networkConnectivityInfoBuilder,
        SignalStrengthHelper signalStrengthHelper) {
        this.networkConnectivityInfoBuilder = networkConnectivityInfoBuilder;
        this.signalStrengthHelper = signalStrengthHelper;
    }

    private NetworkClassHostObject createNetworkClassHostObject(NetworkInfo2 networkConnectivityInfo) {
        List<IpAddressInfo> infos = networkConnectivityInfo.getIpAddressInfos();
        // Lists.transform is a lazy view; toArray is what actually builds one IpAddressHostObject
        // per info, in list order. A null list stays null instead of becoming an empty array.
        IpAddressHostObject[] ipAddressHostObjects = infos != null
            ? Lists.transform(infos, this::transformIpAddressInfo)
                .toArray(new IpAddressHostObject[infos.size()])
            : null;
        NetworkClassHostObject networkClassHostObject =
            new NetworkClassHostObject(
                networkConnectivityInfo, ipAddressHostObjects, signalStrengthHelper);
        // Run on the finished object before it is handed out, just as transformIpAddressInfo does
        // for each address object.
        initJavaScriptApi(networkClassHostObject);
        return networkClassHostObject;
    }

    private IpAddressHostObject transformIpAddressInfo(IpAddressInfo ipAddressInfo) {
        IpAddressHostObject ipAddressHostObject = new IpAddressHostObject(ipAddressInfo);
        initJavaScriptApi(ipAddressHostObject);
        return ipAddressHostObject;
    }

    NetworkClassHostObject createActiveNetworkClassHostObject() {
        NetworkInfo2 networkConnectivityInfo = networkConnectivityInfoBuilder.getCurrentNetworkInfo();
        // When the source has no current network, the result is null, which script sees as a null
        // activeNetwork.
        return networkConnectivityInfo == null
            ? null : createNetworkClassHostObject(networkConnectivityInfo);
    }

    NetworkClassHostObject[] createAllNetworks() {
        // Again a lazy view; toArray creates each network object once, in the source's order, and
        // an empty source list gives an empty array.
        List<NetworkClassHostObject> networkClassHostObjects = Lists.transform(
                networkConnectivityInfoBuilder.getAllNetworkInfos(),
                this::createNetworkClassHostObject);
        return networkClassHostObjects.toArray(new NetworkClassHostObject[networkClassHostObjects.size()]);
    }
}
