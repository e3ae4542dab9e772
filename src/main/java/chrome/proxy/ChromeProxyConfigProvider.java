/*
 * Reads the stored ChromeProxy settings section and turns it into a ChromeProxyConfig. As a
 * BundleSource it also hands that config to the browser policy code as a Chrome bundle.
 */
package chrome.proxy;

import android.os.Bundle;

import app.browser2.BundleSource;
import app.settings.SettingsStorage;

import com.google.inject.Inject;

public class ChromeProxyConfigProvider extends ChromeProxySettingsBase implements BundleSource {

	@Inject
	public ChromeProxyConfigProvider(SettingsStorage settingsStorage) {
		super(settingsStorage);
	}

	@Override
	public Bundle getBundle() {
		return getProxyConfig().toBundle();
	}

	public ChromeProxyConfig getProxyConfig() {
		// An empty section means nothing was configured, so NO_PROXY is returned and its bundle is
		// empty. Otherwise any absent string field comes through as null.
		if (getSectionSize() > 0) {
			return new ChromeProxyConfig(getMode(),
					getServer(),
					getPacUrl(),
					getBypassList());
		} else {
			return ChromeProxyConfig.NO_PROXY;
		}
	}
}
