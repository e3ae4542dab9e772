/*
 * Builds proxy settings from four stored settings under the "Comm" section: host, port, type and
 * exclusion list. Only the host is required. A missing port falls back to 8080, a missing type to
 * the ProxyType default, and a missing exclusion list to none.
 */
package proxy2;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.InetSocketAddress;
import java.util.List;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class ApnProxyLoader {
	private static final SettingsKey HOST_KEY = SettingsKey.of("Comm", "ApnProxyHost");
	private static final SettingsKey PORT_KEY = SettingsKey.of("Comm", "ApnProxyPort");
	private static final SettingsKey TYPE_KEY = SettingsKey.of("Comm", "ApnProxyType");
	private static final SettingsKey EXCLUSIONS_KEY = SettingsKey.of("Comm", "ApnProxyExclusions");
	private static final int DEFAULT_PORT = 8080;

	private final SettingsStorage preferences;

	@Inject
	public ApnProxyLoader(SettingsStorage preferences) {
		this.preferences = preferences;
	}

	/**
	 * Returns absent when no host is stored, whatever the other settings hold. Example: a stored
	 * host with no port and no type gives that host on port 8080 typed SOCKS, because an empty
	 * name matches no ProxyType.
	 */
	public Optional<ProxySettings> load() {
		Optional<String> hostName = preferences.getSetting(HOST_KEY).getOptionalString();
		Optional<Integer> port = preferences.getSetting(PORT_KEY).getOptionalInt();
		Optional<String> type = preferences.getSetting(TYPE_KEY).getOptionalString();
		Optional<String> exclusions = preferences.getSetting(EXCLUSIONS_KEY).getOptionalString();

		if (!hostName.isPresent()) {
			return Optional.absent();
		}

		// The InetSocketAddress constructor tries to resolve the host name at this point.
		InetSocketAddress address = new InetSocketAddress(hostName.get(), port.or(DEFAULT_PORT));
		List<String> exclusionList = ProxySettings.parseExclusions(exclusions.or(""));
		return Optional.of(new ProxySettings(address, ProxyType.valueOfIgnoreCase(type.or("")), exclusionList));
	}
}
