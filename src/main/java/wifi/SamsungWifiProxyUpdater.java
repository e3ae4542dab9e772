/*
 * Writes proxy settings into an existing Knox WifiAdminProfile found by SSID and saves it back
 * with setWifiProfile. The settings select one of three modes: empty settings reset the proxy, a
 * PAC URL sets PAC mode, and anything else sets a manual host, port and bypass list. A missing
 * profile or a failed save returns false.
 */
package wifi;

import android.content.Context;

import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiAdminProfile;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import java.util.Arrays;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.StringUtils;
import wifi.proxy.WifiProxyConfigurer;

/**
 * Update Samsung Wi-Fi SSID configuration in devices based on WifiProxySettings. Uses Samsung Knox WifiPolicy.
 */
public class SamsungWifiProxyUpdater extends BaseWifiProxyManager {
    private static final Logger LOG = LoggerFactory.getLogger(SamsungWifiProxyUpdater.class);
    private final WifiPolicy samsungPolicy;

    @Inject
    public SamsungWifiProxyUpdater(final WifiConfigurationFactory profileStore,
                                   final WifiPolicy samsungPolicy,
                                   final Context context,
                                   final WifiProxyConfigurer proxyConfigurer) {
        super(profileStore, context, proxyConfigurer);

        this.samsungPolicy = samsungPolicy;
    }

    @Override
    public boolean updateProxyUsingSsid(final String ssid, ProxySettings3 proxySettings) {
        // check if the profile exists
        final WifiAdminProfile ap = this.samsungPolicy.getWifiProfile(ssid);
        if (ap == null) {
            LOG.error("Failed. Cannot find ap;{}", ssid);
            return false;
        }

        // proxy states: 0 - none, 1 - manual, 2 - PAC
        if (proxySettings.isEmpty()) {
            LOG.debug("Reset Proxy settings of AP:{}", ssid);
            ap.proxyState = 0;
        } else if (proxySettings.usesPacUrl()) {
            LOG.debug("PAC, AP:{} [pac:{}]", ssid, proxySettings.getPacUrl());
            ap.proxyState = 2;
            ap.proxyPacUrl = proxySettings.getPacUrl();
        } else {
            LOG.debug("Manual, AP:{} [host:{}, port: {}]", ssid, proxySettings.getHost(), proxySettings.getPort());
            ap.proxyState = 1;
            ap.proxyHostname = proxySettings.getHost();
            ap.proxyPort = proxySettings.getPort();

            // setting proxy bypassed list

            // load exclusion list in format 'google.com,someweb.com'
            if (StringUtils.isNotEmpty(proxySettings.getExclusionList())) {
                // For example, "google.com,someweb.com" becomes [google.com, someweb.com]; the
                // pieces are not trimmed, and Arrays.asList gives a fixed-size list.
                final String[] bypassedList = proxySettings.getExclusionList().split(",");
                // set bypassed list
                ap.proxyBypassList = Arrays.asList(bypassedList);
            } else {
                // An empty exclusion list sets an empty bypass list, which removes any earlier
                // entries.
                ap.proxyBypassList = Collections.emptyList();
            }
        }

        // phase1 is cleared on every path, including reset, before the profile is saved.
        ap.phase1 = null;

        final boolean result = this.samsungPolicy.setWifiProfile(ap);
        if (!result) {
            LOG.error("Failed to set up proxy");
        }

        return result;
    }
}
