/*
 * Reports the active network's system HTTP proxy as ProxySettings and gives the same answer for
 * the default and alternate lookups. The ConnectivityManager is fetched once from the Context, and
 * each lookup reads the current link properties afresh.
 */
package proxy2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.ProxyInfo;

import com.google.common.base.Optional;

import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemProxyProvider implements ProxyProvider {
	private static final Logger LOG = LoggerFactory.getLogger(SystemProxyProvider.class);
	private static final String LOCAL_HOST = "localhost";

	private final ConnectivityManager connectivityManager;

	@Inject
	public SystemProxyProvider(Context context) {
		this.connectivityManager = context.getSystemService(ConnectivityManager.class);
	}

	private Optional<ProxySettings> resolveProxy() {
		LinkProperties activeNetworkInfo = connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());

		if (activeNetworkInfo == null) {
			LOG.warn("No active network found!");
			return Optional.absent();
		}

		ProxyInfo proxyInfo = activeNetworkInfo.getHttpProxy();

		// Having no proxy object counts as no proxy. So does the placeholder of host "localhost"
		// with a port of 0 or less.
		if ((proxyInfo == null) || isUnsetProxy(proxyInfo)) {
			LOG.info("No proxy configured for this network or it's using a PAC file (unsupported at this time)");
			return Optional.absent();
		}

		InetSocketAddress address = new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort());

		// These exclusions come straight from the system list, without the validation or
		// lowercasing that parseList applies. isHostExcluded still matches them
		// case-insensitively.
		return Optional.of(new ProxySettings(address, ProxyType.HTTP, Arrays.asList(proxyInfo.getExclusionList())));
	}

	private static boolean isUnsetProxy(ProxyInfo proxyInfo) {
		return LOCAL_HOST.equals(proxyInfo.getHost()) && (proxyInfo.getPort() <= 0);
	}

	@Override
	public Optional<ProxySettings> getDefaultProxy() {
		return resolveProxy();
	}

	@Override
	public Optional<ProxySettings> getAlternateProxy() {
		return resolveProxy();
	}
}
