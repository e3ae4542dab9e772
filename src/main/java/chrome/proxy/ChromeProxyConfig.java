/*
 * Builds the proxy policy bundle handed to Chrome, in which a mode, server, PAC URL and bypass
 * list become one JSON string under a single bundle key. The DEFAULT mode, used by NO_PROXY,
 * yields an empty bundle, and so does a JSON build failure. Only FIXED_SERVERS carries a server
 * and only PAC_SCRIPT carries a PAC URL; every other mode sends just the mode string and an
 * optional bypass list.
 */
package chrome.proxy;

import static chrome.proxy.ProxyMode.DEFAULT;
import static chrome.proxy.ProxyMode.FIXED_SERVERS;
import static chrome.proxy.ProxyMode.PAC_SCRIPT;

import android.os.Bundle;

import app.util2.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChromeProxyConfig {
	private static final String UNSET_VALUE = "0";
	private static final String SETTINGS_KEY = "ProxySettings";
	private static final String MODE_KEY = "ProxyMode";
	private static final String SERVER_KEY = "ProxyServer";
	private static final String PAC_URL_KEY = "ProxyPacUrl";
	private static final String BYPASS_LIST_KEY = "ProxyBypassList";

	private static final Logger LOG = LoggerFactory.getLogger(ChromeProxyConfig.class);

	private final ProxyMode mode;
	private final String server;
	private final String pacUrl;
	private final String bypassList;

	public static final ChromeProxyConfig NO_PROXY = new ChromeProxyConfig(DEFAULT, "", "", "");

	public ChromeProxyConfig(ProxyMode mode, String server, String pacUrl, String bypassList) {
		this.mode = mode;
		this.server = server;
		this.pacUrl = pacUrl;
		this.bypassList = bypassList;
	}

	public Bundle toBundle() {
		final Bundle bundle = new Bundle();
		// DEFAULT means no proxy policy at all, so no ProxySettings key is written and the bundle
		// stays empty.
		if (mode == DEFAULT) {
			return bundle;
		}
		final JSONObject proxySettings = new JSONObject();
		try {
			proxySettings.put(MODE_KEY, mode.getChromeKey());
			if (mode == FIXED_SERVERS) {
				proxySettings.put(SERVER_KEY, server);
			} else if (mode == PAC_SCRIPT) {
				proxySettings.put(PAC_URL_KEY, pacUrl);
			}

			// A bypass list that is empty or the stored placeholder "0" is left out rather than
			// sent. For example, FIXED_SERVERS with server "host:8080" and bypass "0" gives
			// {"ProxyMode":"fixed_servers","ProxyServer":"host:8080"}.
			if (!StringUtils.isEmpty(bypassList) && !UNSET_VALUE.equals(bypassList)) {
				proxySettings.put(BYPASS_LIST_KEY, bypassList);
			}

		} catch (JSONException e) {
			LOG.error("Failed to build JSON payload, setting empty proxy config", e);
			// The half-built JSON is dropped and an empty bundle is returned, which matches the
			// no-proxy result.
			return bundle;
		}

		// Android's JSONObject writes "/" as "\/", so the escapes are undone to keep URLs in the
		// payload readable as written.
		bundle.putString(SETTINGS_KEY,
				proxySettings.toString().replace("\\/", "/"));
		return bundle;
	}

	@Override
	public String toString() {
		return "AfwChromeProxyConfig{"
				+ "mode=" + mode
				+ ", server='" + server + '\''
				+ ", pacUrl='" + pacUrl + '\''
				+ ", bypassList='" + bypassList + '\''
				+ '}';
	}
}
