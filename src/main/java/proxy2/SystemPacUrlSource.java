/*
 * Reads the PAC file URL from the HTTP proxy in the active network's link properties. It returns
 * null when there are no link properties, no proxy or no PAC URL.
 */
package proxy2;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.ProxyInfo;

import com.google.inject.Inject;

public final class SystemPacUrlSource implements PacUrlSource {
	private final ConnectivityManager connectivityManager;

	@Inject
	public SystemPacUrlSource(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}

	@Override
	public String get() {
		ConnectivityManager connectivityManager = this.connectivityManager;
		LinkProperties linkProperties = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
		if (linkProperties == null) {
			return null;
		}
		ProxyInfo httpProxy = linkProperties.getHttpProxy();
		if ((httpProxy != null) && (httpProxy.getPacFileUrl() != null)) {
			return httpProxy.getPacFileUrl().toString();
		}
		return null;
	}
}
