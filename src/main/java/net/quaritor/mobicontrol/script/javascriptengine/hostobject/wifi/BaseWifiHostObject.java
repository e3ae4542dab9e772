/*
 * Shared base for script-facing Wi-Fi objects that keeps all network settings in one mutable
 * NetworkSettingsBuilder. Constructors seed the builder from an SSID or from an existing settings
 * bean, and protected setters used by subclasses change single fields. Every getter rebuilds a
 * fresh WifiSettings2 from the builder with validation turned off. Proxy exclusions are held in
 * the builder as one comma-joined string and are split back into a script array when read.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import app.util2.StringUtils;

import com.google.common.base.Joiner;

import java.util.Set;
import java.util.TreeSet;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;

import wifi.NetworkSettingsBuilder;
import wifi.WifiSecurityType;
import wifi.WifiSettings2;

/**
 * Provides basic functionality to typical WiFi related host objects.
 */
public abstract class BaseWifiHostObject extends BaseClassHostObject {

    /**
     * This builder is the object's only state; it is package-visible, so subclasses in this
     * package such as AccessPointClassHostObject write to it directly.
     */
    final NetworkSettingsBuilder wifiSettingsBuilder = new NetworkSettingsBuilder();

    BaseWifiHostObject(final String className) {
        super(className);
        // Throws on every call right after super, so objects can only be built through the SSID or
        // settings constructors.
        throw new IllegalStateException("This hidden constructor should never be called");
    }

    /**
     * A TreeSet drops duplicates and sorts, so b.com, a.com, b.com is stored as a.com,b.com; each
     * element is turned into text with String.valueOf.
     */
    private static String convert(final NativeArrayHostObject<String> stringArray) {
        final Set<String> exclusionSet = new TreeSet<>();
        for (Object value : stringArray) {
            exclusionSet.add(String.valueOf(value));
        }

        return Joiner
                .on(",")
                .join(exclusionSet);
    }

    public BaseWifiHostObject(final String className, final WifiSettings2 wifiSettings) {
        super(className);
        setWiFiSettings(wifiSettings);
    }

    public BaseWifiHostObject(final String className, final String ssid) {
        super(className);
        wifiSettingsBuilder.withSsid(ssid);
    }

    private void setWiFiSettings(final WifiSettings2 wifiSettings) {
        wifiSettingsBuilder
                .withSsid(wifiSettings.getSsid())
                .withWifiSecurity(wifiSettings.getWifiSecurity())
                .withEapMethod(wifiSettings.getEapMethod())
                .withPassword(wifiSettings.getPassword())
                .withProxyHost(wifiSettings.getProxyAddress())
                .withProxyPort(wifiSettings.getProxyPort())
                .withProxyExcludeList(wifiSettings.getProxyExcludeList())
                .withProxyPacUrl(wifiSettings.getProxyPacURL())
                .withCaCertSerial(wifiSettings.getCorporateCaCertName())
                .withUserCertSerial(wifiSettings.getUserCertKey());
    }

    protected NativeArrayHostObject<String> extractProxyExclusionList(final String exclusions) {
        // An empty string yields an empty array rather than the single empty element that split
        // would give; a.com,b.com becomes two elements.
        final String[] list = (StringUtils.isEmpty(exclusions)) ? new String[0] : exclusions.split(",");
        return createNativeArray(list);
    }

    @JavaScriptGetter("ssid")
    public String getSsid() {
        return getWifiSettings().getSsid();
    }

    /**
     * Builds the Wi-Fi settings bean from the current builder state without validation.
     *
     * @return the Wi-Fi settings bean
     */
    WifiSettings2 getWifiSettings() {
        // Each call builds a new settings object from the current builder state, so getters see
        // every earlier setter change; validation is switched off first so partly filled settings
        // are built without validation checks.
        wifiSettingsBuilder.withValidateOnBuild(false);
        return wifiSettingsBuilder.build();
    }

    /**
     * Verifies if this Wi-Fi network object is using WEP security.
     *
     * @return true if WEP is used, otherwise false.
     */
    @JavaScriptGetter("hasWepSecurity")
    public Boolean hasWepSecurity() {
        return getWifiSettings().getWifiSecurity() == WifiSecurityType.WEP;
    }

    /**
     * Indicates whether  WPA/WPA2 security is being used.
     *
     * @return true if WPA/WPA2 security is used; otherwise false
     */
    @JavaScriptGetter("hasWpaSecurity")
    public Boolean hasWpaSecurity() {
        return getWifiSettings().getWifiSecurity() == WifiSecurityType.WPA;
    }

    protected void resetPacProxy() {
        wifiSettingsBuilder.withProxyPacUrl("");
    }

    /**
     * Host, port and exclusions are cleared together so no part of a host proxy remains after a
     * switch to a PAC proxy.
     */
    protected void resetProxy() {
        wifiSettingsBuilder
                .withProxyHost("")
                .withProxyPort("")
                .withProxyExcludeList("");
    }

    protected void setPacProxyUrl(final String url) {
        wifiSettingsBuilder.withProxyPacUrl(url);
    }

    protected void setPassword(final String password, final WifiSecurityType securityType) {
        wifiSettingsBuilder
                .withPassword(password)
                .withWifiSecurity(securityType);
    }

    void setProxyExclusionList(final NativeArrayHostObject<String> exclusionList) {
        // A null list leaves any earlier exclusion string in place.
        if (exclusionList != null) {
            wifiSettingsBuilder.withProxyExcludeList(convert(exclusionList));
        }
    }

    protected void setProxyHost(final String host, final int port) {
        // The port is stored as text, so 8080 becomes "8080", and the proxyPort getters parse it
        // back with Integer.valueOf.
        wifiSettingsBuilder
                .withProxyHost(host)
                .withProxyPort(String.valueOf(port));
    }
}
