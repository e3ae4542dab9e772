/*
 * Wraps a WifiConfiguration and answers several WifiNetworkInfo getters from its HTTP ProxyInfo:
 * the exclusion list, port, host and PAC URL come back through getSecurityProtocols, getPriority,
 * getProxyHost and getAnonymousIdentity2. isSameNetwork extends the base comparison with these
 * four proxy values. Each getter reads the proxy afresh from the configuration, so later changes
 * to it show through.
 */
package wifi;

import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;

import java.util.Arrays;
import java.util.Objects;

/**
 * Reads the HTTP proxy settings of a {@link WifiConfiguration}.
 */
public final class ProxyConfiguration extends WifiConfigurationWrapper {
    public ProxyConfiguration(WifiConfiguration configuration, WifiConfigurationReader configurationAccessor) {
        super(configuration, configurationAccessor);
    }

    private ProxyInfo getHttpProxyInfo() {
        return getConfiguration().getHttpProxy();
    }

    /**
     * Returns an empty array rather than null when there is no proxy or no exclusion list, so in
     * isSameNetwork a missing list compares equal to an empty one.
     */
    @Override
    public String[] getSecurityProtocols() {
        String[] exclusionList;
        ProxyInfo httpProxyInfo = getHttpProxyInfo();
        return (httpProxyInfo == null || (exclusionList = httpProxyInfo.getExclusionList()) == null) ? new String[0] : exclusionList;
    }

    /**
     * -1 marks that no proxy is set; otherwise the proxy's own port is returned unchanged.
     */
    @Override
    public int getPriority() {
        ProxyInfo httpProxyInfo = getHttpProxyInfo();
        if (httpProxyInfo != null) {
            return httpProxyInfo.getPort();
        }
        return -1;
    }

    /**
     * Stops at the first difference: null, base network match, host, port, then PAC URL and
     * exclusion list. Host and PAC URL use Objects.equals, so two nulls count as equal.
     */
    @Override
    public boolean isSameNetwork(WifiNetworkInfo other) {
        if (other == null) {
            return false;
        }
        if (!super.isSameNetwork(other)) {
            return false;
        }
        if (!Objects.equals(getProxyHost(), other.getProxyHost())) {
            return false;
        }
        if (getPriority() != other.getPriority()) {
            return false;
        }
        if (!Objects.equals(getAnonymousIdentity2(), other.getAnonymousIdentity2()) || !Arrays.equals(getSecurityProtocols(), other.getSecurityProtocols())) {
            return false;
        }
        return true;
    }

    @Override
    public String getProxyHost() {
        ProxyInfo httpProxyInfo = getHttpProxyInfo();
        if (httpProxyInfo != null) {
            return httpProxyInfo.getHost();
        }
        return null;
    }

    @Override
    public String getAnonymousIdentity2() {
        // Returns the PAC file URL, or null when there is no proxy or no PAC URL.
        ProxyInfo httpProxyInfo = getHttpProxyInfo();
        if (httpProxyInfo != null) {
            Uri pacFileUrl = httpProxyInfo.getPacFileUrl();
            if (pacFileUrl != null) {
                return pacFileUrl.toString();
            }
            return null;
        }
        return null;
    }
}
