/*
 * Script object for building a Wi-Fi network profile from an SSID through chained calls; each call
 * validates its input, writes to the inherited settings builder and returns this object. PAC and
 * host proxies exclude each other, since setting one clears the other's fields. Equality and hash
 * codes compare the settings freshly built from the builder, and toJSON delegates serialization to
 * the prototype.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import com.google.common.base.Objects;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiSecurityType;

/**
 * Implements options for both creating new Wi-Fi network profiles and editing existing ones.
 */
public class WifiConfigurationHostObject extends BaseWifiHostObject {
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiConfigurationHostObject.class);

    public static final String JAVASCRIPT_CLASS_NAME = "WifiConfiguration";

    /**
     * withWpaSecurity rejects WPA passwords shorter than this, for example a seven-character one.
     */
    private static final int WPA_PASSWORD_MIN_LENGTH = 8;
    private static final String VALID_HOST_NAME_REGEX = "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$";

    private static final int LOWER_PORT = 1;
    /**
     * Evaluates to 65535, so valid ports run from 1 to 65535.
     */
    private static final int UPPER_PORT = (1 << 16) - 1;

    @JavaScriptConstructor(hidden = true)
    public WifiConfigurationHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
        // Always throws, so script objects must come from the SSID constructor.
        throw new IllegalStateException("This hidden constructor should never be called");
    }

    /**
     * Returns false at the first null or empty entry; an empty array passes.
     */
    private static boolean validExclusionList(final NativeArrayHostObject<String> exclusions) {
        for (Object nativeObject : exclusions) {
            if (nativeObject == null || StringUtils.isEmpty(String.valueOf(nativeObject))) {
                return false;
            }
        }

        return true;
    }

    public WifiConfigurationHostObject(final String ssid) {
        super(JAVASCRIPT_CLASS_NAME, ssid);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WifiConfigurationHostObject that = (WifiConfigurationHostObject) o;
        // getWifiSettings returns a newly built object on each call, so the result depends on how
        // WifiSettings2 compares instances; hashCode uses the same built object so the two stay
        // consistent.
        return Objects.equal(getWifiSettings(), that.getWifiSettings());
    }

    @JavaScriptGetter("password")
    public String getPassword() {
        return getWifiSettings().getPassword();
    }

    /**
     * Gets an array of strings containing the IPs, subnets and URL domains that are excluded from browser proxy.
     *
     * @return string array
     */
    @JavaScriptGetter("proxyExclusionList")
    public NativeArrayHostObject<String> getProxyExclusionList() {
        return extractProxyExclusionList(getWifiSettings().getProxyExcludeList());
    }

    @JavaScriptGetter("proxyHost")
    public String getProxyHost() {
        final String address = getWifiSettings().getProxyAddress();
        return StringUtils.isEmpty(address) ? null : address;
    }

    @JavaScriptGetter("proxyPacUrl")
    public String getProxyPacUrl() {
        final String proxyPacUrl = getWifiSettings().getProxyPacURL();
        return StringUtils.isEmpty(proxyPacUrl) ? null : proxyPacUrl;
    }

    @JavaScriptGetter("proxyPort")
    public Integer getProxyPort() {
        final String port = getWifiSettings().getProxyPort();
        return StringUtils.isEmpty(port) ? null : Integer.valueOf(port);
    }

    /**
     * Indicates whether a proxy has been set.
     *
     * @return true if a proxy has been set; false otherwise
     */
    @JavaScriptGetter("hasProxy")
    public Boolean hasProxy() {
        return !StringUtils.isEmpty(getWifiSettings().getProxyAddress()) || !StringUtils.isEmpty(getWifiSettings().getProxyPacURL());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getWifiSettings());
    }

    @JavaScriptFunction
    public Object toJSON() {
        return ((BaseClassPrototypeHostObject) getPrototype()).toJson(this);
    }

    @JavaScriptFunction(minimumArguments = 1)
    public WifiConfigurationHostObject withPacProxy(final String pacUrl) {
        // The check runs before setPacProxyUrl and resetProxy, so invalid input is reported before
        // the builder changes.
        if (StringUtils.isNullOrEmpty(pacUrl)) {
            LOGGER.error("Invalid Wi-Fi pac proxy URL: {}.", pacUrl);
            this.throwMobiControlError("Invalid Wi-Fi PAC proxy URL; it cannot be empty.");
        }
        setPacProxyUrl(pacUrl);
        // Host, port and exclusions are cleared after the PAC URL is set, so hasProxy and the
        // getters reflect only the PAC proxy.
        resetProxy();
        return this;
    }

    @JavaScriptFunction(minimumArguments = 2)
    public WifiConfigurationHostObject withProxy(final String host, final int port, final NativeArrayHostObject<String> exclusionList) {
        // The host is checked against the label pattern, the exclusions for null or empty entries
        // and the port against 1 to 65535, all before the builder is touched; a port of 0 or 70000
        // is reported as invalid.
        if (!host.matches(VALID_HOST_NAME_REGEX)) {
            LOGGER.error("Invalid Wi-Fi proxy host: {}.", host);
            this.throwMobiControlError("Invalid Wi-Fi proxy host.");
        }

        if (exclusionList != null && !validExclusionList(exclusionList)) {
            this.throwMobiControlError("Invalid address in Wi-Fi proxy exclusion list.");
        }
        if (port < LOWER_PORT || UPPER_PORT < port) {
            LOGGER.error("Invalid Wi-Fi proxy port: {}.", port);
            this.throwMobiControlError("Invalid Wi-Fi proxy port.");
        }

        setProxyHost(host, port);
        // A null exclusion list keeps the previous list; resetPacProxy then clears the PAC URL so
        // only the host proxy remains.
        setProxyExclusionList(exclusionList);
        resetPacProxy();
        return this;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public WifiConfigurationHostObject withWepSecurity(final String password) {
        if (StringUtils.isNullOrEmpty(password)) {
            LOGGER.error("Invalid parameter: Password cannot be null or empty");
            this.throwMobiControlError("Invalid parameter: Wi-Fi password must not be empty.");
        }
        // WEP needs only a non-empty password, and this call also switches the security type to
        // WEP.
        setPassword(password, WifiSecurityType.WEP);
        return this;
    }

    @JavaScriptFunction(minimumArguments = 1)
    public WifiConfigurationHostObject withWpaSecurity(final String password) {
        // A password of exactly eight characters passes; setPassword stores the password and the
        // WPA type together.
        if (password.length() < WPA_PASSWORD_MIN_LENGTH) {
            this.throwMobiControlError("Invalid parameter: Wi-Fi password must be at least " + WPA_PASSWORD_MIN_LENGTH + " characters long.");
        }
        setPassword(password, WifiSecurityType.WPA);

        return this;
    }
}
