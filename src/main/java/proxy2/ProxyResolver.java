/*
 * Picks a proxy source based on connectivity state. One entry point asks the injected
 * ProxyProvider, and the other reads the stored APN or Wi-Fi settings.
 */
package proxy2;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.netinfo.ConnectivityState;

public class ProxyResolver {
	private final ConnectivityState connectivityState;
	private final ProxyProvider primaryProvider;
	private final ApnProxyLoader apnLoader;
	private final WifiProxyLoader wifiLoader;

	@Inject
	public ProxyResolver(ConnectivityState connectivityState, ProxyProvider primaryProvider, ApnProxyLoader apnLoader, WifiProxyLoader wifiLoader) {
		this.connectivityState = connectivityState;
		this.primaryProvider = primaryProvider;
		this.apnLoader = apnLoader;
		this.wifiLoader = wifiLoader;
	}

	/**
	 * When connected, this uses the provider's alternate proxy, otherwise its default. With
	 * ApnProxyProvider, the disconnected case is therefore always absent.
	 */
	public Optional<ProxySettings> resolveProxy() {
		if (connectivityState.isConnected()) {
			return primaryProvider.getAlternateProxy();
		} else {
			return primaryProvider.getDefaultProxy();
		}
	}

	/**
	 * When connected, the APN settings are read, otherwise the Wi-Fi settings. This path never
	 * consults the provider.
	 */
	public Optional<ProxySettings> resolveSettingsProxy() {
		if (connectivityState.isConnected()) {
			return apnLoader.load();
		} else {
			return wifiLoader.load();
		}
	}
}
