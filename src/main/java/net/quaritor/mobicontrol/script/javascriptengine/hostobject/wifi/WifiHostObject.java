/*
 * Exposes Wi-Fi management to scripts as the "wifi" object: it installs, enables, disables and
 * uninstalls saved networks, lists the configured networks as access point objects, builds
 * configurations and sets or clears an SSID blacklist. Each operation hands its work to an
 * injected collaborator and turns a false result or a caught exception into a script error that
 * carries a WifiStatusCode. The factory gets this object as its parent scope in the constructor
 * and builds every access point and configuration object returned to scripts. Once API setup
 * finishes, the object also registers itself as the reviver for
 * "mobicontrol.wifi.WifiConfiguration", which rebuilds a configuration from a plain map of values
 * and falls back to the original value on bad input.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import app.location.LbsProvider;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Provider;

import app.permission.PermissionState;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.ClassReviver;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjectInitializationException;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.MobiControlJavaScriptException;

import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiStateProvider;
import wifi.WifiProxyException;
import wifi.WifiProxyManager2;
import wifi.WifiController;
import wifi.WifiConnectorFactory;
import wifi.WifiSettings2;
import wifi.WifiSecurityType;
import wifi.WifiSettingsStore;
import wifi.WifiNetworkInfo;

// * Provides WIFI management functionality via Java script API.
public class WifiHostObject extends BaseInjectableHostObject implements ClassReviver {

    /**
     * Name under which this host object is exposed to scripts; it is passed to the base
     * constructor.
     */
    public static final String JAVASCRIPT_CLASS_NAME = "wifi";

    /**
     * Lets scripts read WifiStatusCode values under that property name, so they can compare them
     * with the codes carried by thrown Wi-Fi errors.
     */
    @JavaScriptProperty("WifiStatusCode")
    public EnumClassHostObject<WifiStatusCode> wifiErrorStatusCode = new EnumClassHostObject<>(WifiStatusCode.class);

    /**
     * Lets scripts read AccessPointState values under the AccessPointState property.
     */
    @JavaScriptProperty("AccessPointState")
    public EnumClassHostObject<AccessPointState> accessPointState = new EnumClassHostObject<>(AccessPointState.class);

    @JavaScriptClass
    public WifiErrorPrototypeHostObject wifiErrorClass;

    @JavaScriptClass
    public AccessPointClassPrototypeHostObject accessPoint;

    @JavaScriptClass
    public WifiConfigurationPrototypeHostObject wifiConfigurationPrototype;

    private static final Logger LOGGER = LoggerFactory.getLogger(WifiHostObject.class);

    // * One of the permissions required to list the access points.
    public static final String ACCESS_FINE_LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";

    // * One of the permissions required to list the access points.
    public static final String ACCESS_WIFI_STATE_PERMISSION = "android.permission.ACCESS_WIFI_STATE";

    /**
     * Used both as the log line and as the script error message when proxy setup fails during
     * install.
     */
    private static final String WIFI_PROXY_NOT_SUPPORTED = "Wi-Fi proxy is not supported.";

    private final WifiHostObjectFactory wifiHostObjectFactory;
    private final WifiSettingsStore wifiSettingsStorage;
    private final WifiController wiFiManager;
    private final PermissionState permissionGrantManager;
    private final WifiProxyManager2 wifiProxyManager;
    /**
     * Supplies each listed network's security type and the connector handed to withEapMethod.
     */
    private final WifiConnectorFactory wifiSecurityHelper;
    private final LbsProvider lbsProvider;
    private final SsidBlacklistHelper ssidBlacklistHelper;

    // * Creates a new WifiHostObject instance.
    // * @param hostObjectMap       map of available host objects
    // * @param wifiHostObjectFactory the objects that is responsible for creation of WifiConfig and AccessPoint based on WifiNetworkInfo.
    // * @param wiFiManager         the Wi-Fi manafer
    // * @param ssidBlacklistHelper SsidBlacklistHelper instance
    @Inject
    public WifiHostObject(
            @HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjectMap,
            final WifiHostObjectFactory wifiHostObjectFactory,
            final WifiController wiFiManager,
            final PermissionState permissionGrantManager,
            final WifiProxyManager2 wifiProxyManager,
            final WifiConnectorFactory wifiSecurityHelper,
            final LbsProvider lbsProvider,
            final SsidBlacklistHelper ssidBlacklistHelper, final WifiSettingsStore wifiSettingsStorage) {

        super(JAVASCRIPT_CLASS_NAME, hostObjectMap);
        this.wifiHostObjectFactory = wifiHostObjectFactory;
        this.wiFiManager = wiFiManager;
        this.permissionGrantManager = permissionGrantManager;
        this.wifiProxyManager = wifiProxyManager;
        this.wifiSecurityHelper = wifiSecurityHelper;
        this.lbsProvider = lbsProvider;
        this.ssidBlacklistHelper = ssidBlacklistHelper;
        this.wifiSettingsStorage = wifiSettingsStorage;

        // Makes this object the parent scope of the host objects the factory creates. It is set in
        // the constructor, so it is in place before any script call reaches the factory.
        this.wifiHostObjectFactory.setParentScope(this);

    }

    /**
     * True only when both the fine location and Wi-Fi state permissions are granted; if either is
     * missing, listAccessPoints fails.
     */
    private boolean agentHasPermission() {
        return this.permissionGrantManager.isGranted(ACCESS_FINE_LOCATION_PERMISSION) &&
                this.permissionGrantManager.isGranted(ACCESS_WIFI_STATE_PERMISSION);
    }

    /**
     * Turns the controller's saved profiles into a script array of access points, keeping the
     * first profile for each SSID and the input order.
     */
    private NativeArrayHostObject<AccessPointClassHostObject> getAccessPointNativeArrayHostObject(final Collection<WifiNetworkInfo> wifiNetworkInfoses) {
        final List<AccessPointClassHostObject> accessPointClassHostObjects =
                new ArrayList<>(wifiNetworkInfoses.size());

        // Insertion-ordered set of the SSIDs already emitted, sized to the input, used only to
        // detect duplicates.
        final Set<String> previousConfigSsids = new LinkedHashSet<>(wifiNetworkInfoses.size());

        for (final WifiNetworkInfo netInfo : wifiNetworkInfoses) {
            final String ssid = netInfo.getSsid();
            final WifiSecurityType securityType = wifiSecurityHelper.getSecurityType(netInfo);

            // Duplicates are matched on the raw SSID. For example, profiles "Home", "Office",
            // "Home" give two access points, and the second "Home" is logged and skipped. Raw
            // "\"Home\"" and "Home" count as different SSIDs.
            if (previousConfigSsids.contains(ssid)) {
                LOGGER.warn("Ignoring the duplicate SSID {}", ssid);
            } else {
                previousConfigSsids.add(ssid);
                // The network info overload strips surrounding double quotes from the SSID it
                // stores, while the duplicate check and the store lookup use the raw SSID.
                final AccessPointClassHostObject accessPointClassHostObject = wifiHostObjectFactory.createAccessPointClassHostObject(netInfo, netInfo.getNetworkId());
                accessPointClassHostObject.setWifiSecurity(securityType);
                accessPointClassHostObject.withEapMethod(wifiSecurityHelper.createConnector(netInfo));
                // Certificate names come from the locally stored settings for this SSID; when
                // there is no stored entry, both stay unset.
                final WifiSettings2 wifiSettings2 = wifiSettingsStorage.findNetworkBySsid(ssid);
                if(wifiSettings2!=null) {
                    accessPointClassHostObject.setCaCertificateSerialNo(wifiSettings2.getCorporateCaCertName());
                    accessPointClassHostObject.setUserCertificateSerialNo(wifiSettings2.getUserCertKey());
                }
                // Proxy values are applied last, after security and certificates.
                setProxy(netInfo, accessPointClassHostObject);
                accessPointClassHostObjects.add(accessPointClassHostObject);
            }
        }

        // Copies the list into a typed array, because createNativeArray takes an array rather than
        // a collection.
        return createNativeArray(Iterables.toArray(accessPointClassHostObjects, AccessPointClassHostObject.class));
    }

    /**
     * Copies each proxy-related value from the network info onto the access point only when it is
     * present, so networks without that data keep the object's defaults.
     */
    private void setProxy(final WifiNetworkInfo netInfo, final AccessPointClassHostObject accessPointClassHostObject) {
        if (!StringUtils.isEmpty(netInfo.getProxyHost())) {
            accessPointClassHostObject.setProxyHost(netInfo.getProxyHost(), netInfo.getPriority());
        }

        if (netInfo.getSecurityProtocols().length > 0) {
            accessPointClassHostObject.setProxyExclusionList(createNativeArray(netInfo.getSecurityProtocols()));
        }

        if (!StringUtils.isEmpty(netInfo.getAnonymousIdentity2())) {
            accessPointClassHostObject.setPacProxyUrl(netInfo.getAnonymousIdentity2());
        }
    }

    // * Disables saved Wi-Fi access point <br>
    // * @param ssid Access point SSID representation.
    // * @throws MobiControlJavaScriptException in case disabling the access point fails
    @JavaScriptFunction(minimumArguments = 1)
    public void disable(final AccessPointClassHostObject ssid) {
        // The controller's boolean result is the only success signal; false becomes an UNKNOWN
        // Wi-Fi error.
        if (!wiFiManager.removeNetworkBySsid(ssid.getSsid())) {
            throwWifiError(WifiStatusCode.UNKNOWN, "Wi-Fi access point disabling failed.");
        }
    }

    // * Enables disabled Wi-Fi access point <br>
    // * @param ssid Access point SSID representation.
    // * @throws MobiControlJavaScriptException in case enabling the access point fails
    @JavaScriptFunction(minimumArguments = 1)
    public void enable(final AccessPointClassHostObject ssid) {
        // Enabling turns auto-join back on for the SSID; a false result is reported as an UNKNOWN
        // error.
        if (!wiFiManager.setAutoJoin(ssid.getSsid(), true)) {
            throwWifiError(WifiStatusCode.UNKNOWN, "Wi-Fi access point enabling failed.");
        }
    }

    // * Installs configuration for Wi-Fi access point.
    // * @param wifiConfig Wi-Fi access point configuration.
    // * @return Representation of installed network/access point.
    // * @throws MobiControlJavaScriptException in case the installation fails or the proxy is not supported.
    @JavaScriptFunction(minimumArguments = 1)
    public AccessPointClassHostObject install(final WifiConfigurationHostObject wifiConfig) {
        // These settings drive both the network add and the proxy setup, and the returned access
        // point is built from them as well.
        final WifiSettings2 wifiSettings = wifiConfig.getWifiSettings();

        // The returned ID is needed both for proxy setup and for the resulting access point.
        final int wifiNetworkId = this.wiFiManager.addNetwork2(wifiSettings);

        // -2 marks a failed installation
        if (wifiNetworkId == -2) {
            throwWifiError(WifiStatusCode.UNKNOWN, "Wi-Fi access point installation failed.");
        }

        // Proxy setup runs only after the network has been added, because it takes the new network
        // ID; false is passed as its third argument.
        try {
            wifiProxyManager.configureWifiProxy(wifiNetworkId, wifiSettings, false);
        } catch (final WifiProxyException proxyException) {
            // A proxy failure after the network has been added is reported as
            // PROPERTY_NOT_SUPPORTED instead of UNKNOWN.
            LOGGER.error(WIFI_PROXY_NOT_SUPPORTED);
            throwWifiError(WifiStatusCode.PROPERTY_NOT_SUPPORTED, WIFI_PROXY_NOT_SUPPORTED);

        }
        // The result is built from the settings and the new ID, not read back from the device.
        return wifiHostObjectFactory.createAccessPointClassHostObject(wifiSettings, wifiNetworkId);
    }

    // * Queries the current list of configured Wi-Fi access points.
    // * @return Array of saved network/AP configurations.
    // * @throws MobiControlJavaScriptException in case the permissions are missing or location services are off
    @JavaScriptFunction
    public NativeArrayHostObject<AccessPointClassHostObject> listAccessPoints() {
        // The permission check comes first, so a caller missing permissions gets NO_PERMISSION
        // even when location services are also off.
        if (!agentHasPermission()) {
            LOGGER.error("The agent doesn't have the required permission: {}, {}", ACCESS_FINE_LOCATION_PERMISSION, ACCESS_WIFI_STATE_PERMISSION);
            throwWifiError(WifiStatusCode.NO_PERMISSION, "The agent doesn't have the required permission.");
        }
        // Listing also needs location services on; this check runs only once both permissions are
        // held.
        if (!lbsProvider.isGpsEnabled()) {
            throwWifiError(WifiStatusCode.LOCATION_SERVICES_OFF, "Location services are off.");
        }
        // The profiles come from the controller, and the conversion drops SSID duplicates.
        return getAccessPointNativeArrayHostObject(this.wiFiManager.getProfiles());
    }

    // * Removes a Wi-Fi access point configuration. <br>
    // * @param ssid Access point SSID representation.
    // * @throws MobiControlJavaScriptException in case the uninstallation fails
    @JavaScriptFunction(minimumArguments = 1)
    public void uninstall(final AccessPointClassHostObject ssid) {
        // Looks up the saved network by SSID and then asks the controller to forget that network.
        final WifiStateProvider netInfo = this.wiFiManager.findNetwork(ssid.getSsid());

        if (!this.wiFiManager.forgetNetwork(netInfo)) {
            throwWifiError(WifiStatusCode.UNKNOWN, "Uninstallation failure");
        }
    }

    /**
     * Routes every Wi-Fi failure through throwMobiControlError with WifiErrorHostObject::new, so
     * scripts receive an error carrying the status code and message.
     */
    private void throwWifiError(final WifiStatusCode wifiStatusCode, final String message) {
        throwMobiControlError(wifiStatusCode, message, this, WifiErrorHostObject::new);
    }

    // * Create WifiConfiguration object that can be used for network installation.
    // * @param ssid Network SSID
    // * @return WifiConfigurationHostObject object
    // * @throws MobiControlJavaScriptException in case of invalid SSID
    @JavaScriptFunction(minimumArguments = 1)
    public WifiConfigurationHostObject createWifiConfiguration(final String ssid) {
        // An invalid SSID makes the factory raise HostObjectInitializationException, which is
        // turned into a generic script error without a Wi-Fi status code.
        try {
            return wifiHostObjectFactory.createWifiConfiguration(ssid);
        } catch (final HostObjectInitializationException e) {
            throwMobiControlError(e.getMessage());
            // Needed because the compiler cannot tell that throwMobiControlError raises; the
            // script sees the error, not null.
            return null;
        }
    }

    // * Blacklists list of SSIDs on the device.<br/>
    // * @param ssids64 is the list of Ssids to be blacklisted
    // * @return true if the operation succeeded, false otherwise.
    @JavaScriptFunction
    public boolean setBlacklist(final NativeArrayHostObject<String> ssids64) {
        // The helper signals an unsupported device with UnsupportedOperationException, which
        // becomes OPERATION_NOT_SUPPORTED; a plain false result is passed through to the script.
        try {
            return ssidBlacklistHelper.setBlacklist(ssids64);
        } catch (final UnsupportedOperationException ex) {
            throwWifiError(WifiStatusCode.OPERATION_NOT_SUPPORTED, "Unsupported: SSID blacklisting is not supported for this device");
            // Required for compilation after the error is raised, as in createWifiConfiguration.
            return false;
        }
    }

    // * Clears the SSID blacklist<br/>
    // * @return true if the operation succeeded, false otherwise.
    @JavaScriptFunction
    public boolean clearBlacklist() {
        try {
            return ssidBlacklistHelper.clearBlacklist();
        } catch (final UnsupportedOperationException ex) {
            // Same mapping as setBlacklist: unsupported devices get OPERATION_NOT_SUPPORTED
            // instead of a false result.
            throwWifiError(WifiStatusCode.OPERATION_NOT_SUPPORTED, "Unsupported: Clearing SSID blacklisting is not supported on this device");
            return false;
        }
    }

    @Override
    protected void onInitJavaScriptApiFinished() {
        // Base API setup runs first, so this object is complete before it becomes reachable as a
        // reviver.
        super.onInitJavaScriptApiFinished();

        ((Map<String, Object>) ScriptableObject.getTopScopeValue(
                this, "ClassReviverMap")).put(
                "mobicontrol.wifi.WifiConfiguration", this);
    }

    /**
     * Creates a complex object/struct/record from the given values.
     * @see ClassReviver#revive(Map, Object)
     */
    @Override
    public Object revive(final Map<String, Object> parameters, final Object original) {
        // Each field is read as a raw object; a missing key gives null and is defaulted or
        // type-checked below.
        final Object ssid = parameters.get("ssid");
        final Object password = parameters.get("password");
        final Object hasWepSecurity = parameters.get("hasWepSecurity");
        final Object hasWpaSecurity = parameters.get("hasWpaSecurity");
        final Object proxyHost = parameters.get("proxyHost");
        final Object hasProxy = parameters.get("hasProxy");
        final Object proxyPort = parameters.get("proxyPort");
        Object proxyExclusionList = parameters.get("proxyExclusionList");
        final Object proxyPacUrl = parameters.get("proxyPacUrl");

        // Missing flags default to false, so a map holding only ssid revives into an open network
        // with no proxy.
        final Object hasWep = hasWepSecurity != null ? hasWepSecurity : Boolean.FALSE;

        // WEP and WPA security may both be set; WPA is applied after WEP.
        final Object hasWpa = hasWpaSecurity != null ? hasWpaSecurity : Boolean.FALSE;

        final Object proxyEnabled = hasProxy != null ? hasProxy : Boolean.FALSE;

        // A missing exclusion list becomes an empty script array, so the type check passes and
        // withProxy always gets an array.
        if (proxyExclusionList == null) {
            proxyExclusionList = createNativeArray(new String[0]);
        }

        // A field of the wrong type makes revive return the original value unchanged. Only ssid
        // must be present; nullable fields may be absent. For example, a proxyPort given as a
        // Double fails the Integer check.
        if (!(hasWep instanceof Boolean)
                || !(hasWpa instanceof Boolean)
                || (!(password instanceof String) && password != null)
                || !(ssid instanceof String)
                || !(proxyEnabled instanceof Boolean)
                || (!(proxyHost instanceof String) && proxyHost != null)
                || (!(proxyPort instanceof Integer) && proxyPort != null)
                || !(proxyExclusionList instanceof NativeArrayHostObject)
                || (!(proxyPacUrl instanceof String) && proxyPacUrl != null)) {
            return original;
        }

        try {
            final WifiConfigurationHostObject wifiConfigurationHo =
                    wifiHostObjectFactory.createWifiConfiguration((String) ssid);

            // With WEP set, the password is passed as given, even when it is null.
            if ((Boolean) hasWep) {
                wifiConfigurationHo.withWepSecurity((String) password);
            }

            if ((Boolean) hasWpa) {
                // WPA needs a password: {ssid:"Lab", hasWpaSecurity:true} without a password
                // returns the original value.
                if (password == null) {
                    return original;
                }
                wifiConfigurationHo.withWpaSecurity((String) password);
            }

            if ((Boolean) proxyEnabled) {
                // An enabled proxy needs either a PAC URL or both host and port. For example,
                // {hasProxy:true, proxyHost:"h"} with no port returns the original value.
                if (proxyPacUrl == null && (proxyHost == null || proxyPort == null)) {
                    return original;
                }
                // When a PAC URL is present it wins, and host, port and exclusion list are
                // ignored; otherwise a manual proxy is set with the exclusion list.
                if (proxyPacUrl == null) {
                    wifiConfigurationHo.withProxy((String) proxyHost,
                            (Integer) proxyPort, (NativeArrayHostObject<String>) proxyExclusionList);
                } else {
                    wifiConfigurationHo.withPacProxy((String) proxyPacUrl);
                }
            }

            return wifiConfigurationHo;
        } catch (final MobiControlJavaScriptException e) {
            LOGGER.debug("Failed to revive WifiConfiguration", e);
            return original;
        }
    }
}
