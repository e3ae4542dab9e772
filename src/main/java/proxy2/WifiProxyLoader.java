/*
 * Loads the Wi-Fi proxy from its own keys under the "Comm" settings section.
 */
package proxy2;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.InetSocketAddress;
import java.util.List;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class WifiProxyLoader {
	private static final SettingsKey HOST_KEY = SettingsKey.of("Comm", "WifiProxyHost");
	private static final SettingsKey PORT_KEY = SettingsKey.of("Comm", "WifiProxyPort");
	private static final SettingsKey TYPE_KEY = SettingsKey.of("Comm", "WifiProxyType");
	private static final SettingsKey EXCLUSIONS_KEY = SettingsKey.of("Comm", "WifiProxyExclusions");

	private static final int DEFAULT_PORT = 8080;

	private final SettingsStorage preferences;

	@Inject
	public WifiProxyLoader(SettingsStorage preferences) {
		this.preferences = preferences;
	}

	/**
	 * Returns absent when no host is stored. An invalid exclusion string is dropped by
	 * parseExclusions, a missing or unknown type such as "ftp" becomes SOCKS, and an unset port
	 * becomes 8080.
	 */
	Optional<ProxySettings> load() {
		Optional<String> hostName = preferences.getSetting(HOST_KEY).getOptionalString();
		Optional<Integer> port = preferences.getSetting(PORT_KEY).getOptionalInt();
		Optional<String> type = preferences.getSetting(TYPE_KEY).getOptionalString();
		Optional<String> exclusions = preferences.getSetting(EXCLUSIONS_KEY).getOptionalString();

		if (!hostName.isPresent()) {
			return Optional.absent();
		}

		InetSocketAddress address = new InetSocketAddress(hostName.get(), port.or(DEFAULT_PORT));
		List<String> exclusionList = ProxySettings.parseExclusions(exclusions.or(""));
		return Optional.of(new ProxySettings(address, ProxyType.valueOfIgnoreCase(type.or("")), exclusionList));
	}
}
