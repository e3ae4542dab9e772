/*
 * Gives typed read access to the "ChromeProxy" settings section, whose four keys carry the same
 * names as the Chrome policy fields. The string getters return null when a key is absent. The mode
 * is stored as an integer and decoded through ProxyMode.
 */
package chrome.proxy;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

public class ChromeProxySettingsBase extends SectionPayload {

	private static final String SECTION_NAME = "ChromeProxy";
	private static final SettingsKey MODE_KEY = SettingsKey.of(SECTION_NAME, "ProxyMode");
	private static final SettingsKey SERVER_KEY = SettingsKey.of(SECTION_NAME, "ProxyServer");
	private static final SettingsKey PAC_URL_KEY = SettingsKey.of(SECTION_NAME, "ProxyPacUrl");
	private static final SettingsKey BYPASS_LIST_KEY = SettingsKey.of(SECTION_NAME, "ProxyBypassList");

	@Inject
	public ChromeProxySettingsBase(SettingsStorage settingsStorage) {
		super(SECTION_NAME, settingsStorage);
	}

	String getServer() {
		return storage.get(SERVER_KEY).getString().orNull();
	}

	String getBypassList() {
		return storage.get(BYPASS_LIST_KEY).getString().orNull();
	}

	String getPacUrl() {
		return storage.get(PAC_URL_KEY).getString().orNull();
	}

	ProxyMode getMode() {
		// An absent mode falls back to 5, which decodes to DEFAULT and leads to an empty bundle.
		// An unknown stored integer, such as 9, decodes to DIRECT instead.
		return ProxyMode.fromValue(storage.get(MODE_KEY).getInteger().or(ProxyMode.DEFAULT.getValue()));
	}
}
