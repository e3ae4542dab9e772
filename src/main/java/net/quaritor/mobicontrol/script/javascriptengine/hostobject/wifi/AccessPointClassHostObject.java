package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import com.google.common.collect.Iterables;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.cert.CertificateClassHostObject;

import wifi.CertificateMetadataFactory;
import wifi.WifiController;
import wifi.WifiSecurityMode;
import wifi.WifiSecurityType;
import wifi.WifiSettings2;

/**
 * Implements interacting with access point objects created by scripts and with existing network profiles.
 */
public class AccessPointClassHostObject extends BaseWifiHostObject {

    /**
     * Must match AccessPointClassPrototypeHostObject.JAVASCRIPT_CLASS_NAME.
     */
    public static final String JAVASCRIPT_CLASS_NAME = "AccessPoint";
    private final int networkId;

    /**
     * Set by the settings and SSID constructors; both certificate getters call it.
     */
    private CertificateMetadataFactory certificateFactory;

    /**
     * The one-argument super constructor always throws, so this constructor never returns an
     * object.
     */
    @JavaScriptConstructor(hidden = true)
    public AccessPointClassHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
        this.networkId = 0;
    }

    /**
     * Relies on the prototype being an AccessPointClassPrototypeHostObject; any other prototype
     * causes a ClassCastException.
     */
    private WifiController getWifiManager() {
        return ((AccessPointClassPrototypeHostObject) getPrototype()).getWifiManager();
    }

    /**
     * Checks if the current object is using 802.1x security.
     *
     * @return true if EAP security is used; false otherwise.
     */
    private boolean isEapSecurity() {
        // Both EAP and EAP_TLS count as 802.1x; any other type makes the certificate getters
        // return null.
        WifiSecurityType securityType = getWifiSettings().getWifiSecurity();
        return securityType == WifiSecurityType.EAP || securityType == WifiSecurityType.EAP_TLS;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes instead of using instanceof keeps equality symmetric if
        // subclasses exist.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AccessPointClassHostObject that = (AccessPointClassHostObject) o;
        // A null SSID never matches, so two distinct objects with null SSIDs are unequal.
        final boolean ssidsMatch = getSsid() != null && getSsid().equals(that.getSsid());
        final boolean networkIdsMatch = getNetworkId() == that.getNetworkId();
        return ssidsMatch && networkIdsMatch;
    }

    /**
     * Retrieves an array of CA certificates associated to this Wi-Fi network. The array holds zero or one elements.
     *
     * @return an array of zero or one CA certificates
     */
    @JavaScriptGetter("caCertificates")
    public NativeArrayHostObject<CertificateClassHostObject> getCaCertificates() {
        if (!isEapSecurity()) {
            return null;
        }

        // A missing or empty value returns null rather than an empty array, so scripts see null
        // both here and for non-EAP networks.
        String caCert = getWifiSettings().getCorporateCaCertName();
        if (caCert == null || StringUtils.isEmpty(caCert)) {
            return null;
        }

        final List<CertificateClassHostObject> certificateList = new ArrayList<>();

        String serialNumber = getWifiSettings().getConsignorCaCertName();

        CertificateClassHostObject certificate = new CertificateClassHostObject(certificateFactory.createMetadata(serialNumber, caCert));
        // The certificate is bound to this object's parent scope before it is handed to the
        // script.
        certificate.initJavaScriptApi(getParentScope());

        certificateList.add(certificate);

        // When this line is reached, the array always holds exactly one certificate.
        return createNativeArray(Iterables.toArray(certificateList, CertificateClassHostObject.class));
    }

    /**
     * Retrieves client certificate associated to this Wi-Fi network.
     *
     * @return Certificate object
     */
    @JavaScriptGetter("clientCertificate")
    public CertificateClassHostObject getClientCertificate() {
        if (!isEapSecurity()) {
            return null;
        }

        String alias = getWifiSettings().getUserCertKey();

        // No user certificate key means there is no client certificate, so null is returned.
        if (alias == null || StringUtils.isEmpty(alias)) {
            return null;
        }

        String serialNumber = getWifiSettings().getUserCertName();
        CertificateClassHostObject certificate = new CertificateClassHostObject(certificateFactory.createMetadata(serialNumber, alias));
        certificate.initJavaScriptApi(getParentScope());
        return certificate;
    }

    public int getNetworkId() {
        return networkId;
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
        // Empty values are reported to scripts as null, not as an empty string.
        return StringUtils.isEmpty(address) ? null : address;
    }

    @JavaScriptGetter("proxyPacUrl")
    public String getProxyPacUrl() {
        final String url = getWifiSettings().getProxyPacURL();
        return StringUtils.isEmpty(url) ? null : url;
    }

    @JavaScriptGetter("proxyPort")
    public Integer getProxyPort() {
        final String port = getWifiSettings().getProxyPort();
        // Parses the stored string; for example, "8080" becomes 8080. A non-numeric value throws
        // NumberFormatException.
        return StringUtils.isEmpty(port) ? null : Integer.valueOf(port);
    }

    /**
     * Gets the state of the access point profile.
     *
     * @return one of them enumeration values from {@link AccessPointState}
     */
    @JavaScriptGetter("state")
    public EnumValueHostObject<AccessPointState> getState() {
        // The state is looked up live from the controller by SSID rather than from the networkId
        // field. A null or unknown id maps to UNKNOWN.
        final Integer id = getWifiManager().getNetworkId(getSsid());
        return new EnumValueHostObject<>(AccessPointState.fromAccessPointStatus(id));
    }

    @JavaScriptGetter("hasEapSecurity")
    public Boolean hasEapSecurity() {
        return isEapSecurity();
    }

    /**
     * Indicates whether a proxy has been set.
     *
     * @return true if a proxy has been set; false otherwise
     */
    @JavaScriptGetter("hasProxy")
    public Boolean hasProxy() {
        // Either a host proxy or a PAC URL counts as a proxy.
        return !StringUtils.isEmpty(getWifiSettings().getProxyAddress()) || !StringUtils.isEmpty(getWifiSettings().getProxyPacURL());
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike.
        return Objects.hash(getSsid(), getNetworkId());
    }

    /**
     * The setters below only change the builder; the change shows up on the next getWifiSettings
     * call.
     */
    public void setCaCertificateSerialNo(final String serialNumber) {
        wifiSettingsBuilder.withCaCertSerial(serialNumber);
    }

    public void setUserCertificateSerialNo(final String userCertificateSerialNo) {
        wifiSettingsBuilder.withUserCertSerial(userCertificateSerialNo);
    }

    public void setWifiSecurity(final WifiSecurityType wifiSecurity) {
        wifiSettingsBuilder.withWifiSecurity(wifiSecurity);
    }

    public void withEapMethod(final WifiSecurityMode method) {
        wifiSettingsBuilder.withEapMethod(method);
    }

    public AccessPointClassHostObject(final WifiSettings2 wifiSettings, final int networkId, final CertificateMetadataFactory certificateFactory) {
        super(JAVASCRIPT_CLASS_NAME, wifiSettings);
        this.networkId = networkId;
        this.certificateFactory = certificateFactory;
    }

    public AccessPointClassHostObject(final String ssid, final int networkId, final CertificateMetadataFactory certificateFactory) {
        super(JAVASCRIPT_CLASS_NAME, ssid);
        this.networkId = networkId;
        this.certificateFactory = certificateFactory;
    }
}
