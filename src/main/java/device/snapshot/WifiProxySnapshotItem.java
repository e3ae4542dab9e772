/*
 * Builds a Host, Port and Url description of the Wi-Fi proxy and stores it under
 * WifiProxyInformation. The description is built only when ConnectivityState reports both
 * isWifiEnabled and isRoaming. Otherwise, or when no proxy is found, the fixed empty form
 * Host=;Port=;Url= is used. A PAC URL takes precedence over a host and port proxy.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.ConnectivityState;
import app.util2.KeyValueStore;
import proxy2.PacUrlSource;
import proxy2.ProxyProvider;
import proxy2.ProxySettings;

public final class WifiProxySnapshotItem extends SnapshotItem {
	private static final String NAME = "WifiProxyInformation";
	private static final String HOST_KEY = "Host";
	private static final String PORT_KEY = "Port";
	private static final String URL_KEY = "Url";
	private static final String EMPTY_PROXY_VALUE = "Host=;Port=;Url=";

	private static final Logger LOG = LoggerFactory.getLogger(WifiProxySnapshotItem.class);

	private final ConnectivityState networkInfo;
	private final ProxyProvider proxyInfoProvider;
	private final PacUrlSource pacUrlProvider;

	@Inject
	public WifiProxySnapshotItem(
			ConnectivityState networkInfo,
			ProxyProvider deviceProxyInfoProvider,
			PacUrlSource proxyPacUrlProvider) {
		this.networkInfo = networkInfo;
		proxyInfoProvider = deviceProxyInfoProvider;
		pacUrlProvider = proxyPacUrlProvider;
	}

	public final String buildProxyDescription() {
		if (networkInfo.isWifiEnabled() && networkInfo.isRoaming()) {
			// A null or empty PAC URL falls through to the default proxy lookup. A non-empty one
			// gives Host=;Port=;Url= followed by the URL.
			String pacUrl = pacUrlProvider.get();
			if (pacUrl != null) {
				if (pacUrl.length() <= 0) {
					pacUrl = null;
				}
				if (pacUrl != null) {
					return "Host=;Port=;Url=" + pacUrl;
				}
			}
			Optional<ProxySettings> proxySettings = proxyInfoProvider.getDefaultProxy();
			if (proxySettings.isPresent()) {
				ProxySettings settings = proxySettings.get();
				// For host proxy and port 8080 this gives Host=proxy;Port=8080;Url=.
				return "Host=" + settings.getAddress().getHostName() + ";Port=" + settings.getAddress().getPort() + ";Url=";
			}
			return EMPTY_PROXY_VALUE;
		} else {
			LOG.info("Device is not using wifi.");
			return EMPTY_PROXY_VALUE;
		}
	}

	@Override
	public void add(KeyValueStore items) {
		// A null store is ignored, so add writes nothing instead of throwing.
		if (items != null) {
			items.putString(NAME, buildProxyDescription());
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
