/*
 * Reads the extra VPN options for one profile index from SettingsStorage, under the "VPN" section,
 * and packs them into a PremiumVpnConfig, filling in defaults for absent values.
 */
package app.vpn;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.vpn.config.ClientConfigReader;

import com.google.inject.Inject;

public class PremiumVpnConfigReader implements ClientConfigReader {
	/**
	 * Each key is a base name. readClient combines it with the profile index through withIndex, so
	 * each index reads its own entries.
	 */
	static final SettingsKey BACKUP_SERVER_KEY = SettingsKey.of("VPN", "BackupVpnServer");
	static final SettingsKey BACKUP_SERVER_ENABLED_KEY = SettingsKey.of("VPN", "BackupVpnServerEnabled");
	static final SettingsKey DEAD_PEER_DETECTION_KEY = SettingsKey.of("VPN", "DeadPeerDetectionEnabled");
	static final SettingsKey USER_AUTH_KEY = SettingsKey.of("VPN", "UserAuthEnabled");
	static final SettingsKey SMART_CARD_AUTH_KEY = SettingsKey.of("VPN", "SmartCardAuthEnabled");
	static final SettingsKey FIPS_KEY = SettingsKey.of("VPN", "FipsEnabled");
	private final SettingsStorage settings;

	@Inject
	public PremiumVpnConfigReader(SettingsStorage settings) {
		this.settings = settings;
	}

	@Override
	public VpnSessionId readClient(int id) {
		// Absent settings fall back to defaults: user auth is true, the backup server is an empty
		// string, and the other flags are false. Arguments follow PremiumVpnConfig's constructor
		// order, so swapping two lines swaps those settings.
		return new PremiumVpnConfig(
				settings.getValue(BACKUP_SERVER_ENABLED_KEY.withIndex(id)).getBoolean().or(false),
				settings.getValue(BACKUP_SERVER_KEY.withIndex(id)).getString().or(""),
				settings.getValue(DEAD_PEER_DETECTION_KEY.withIndex(id)).getBoolean().or(false),
				settings.getValue(USER_AUTH_KEY.withIndex(id)).getBoolean().or(true),
				settings.getValue(SMART_CARD_AUTH_KEY.withIndex(id)).getBoolean().or(false),
				settings.getValue(FIPS_KEY.withIndex(id)).getBoolean().or(false));
	}
}
