/*
 * Supplies an HTTP proxy taken from the device's preferred APN, and only through the alternate
 * lookup; the default lookup is always absent. Each failure path ends in absent rather than an
 * exception: no preferred APN, a blank host or port, a non-numeric port, or an ApnException.
 */
package proxy2;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.StringUtils;
import apn.ApnException;
import apn.ApnManager;
import apn.ApnSettings;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApnProxyProvider implements ProxyProvider {
	private static final Logger LOG = LoggerFactory.getLogger(ApnProxyProvider.class);

	private final ApnManager apnSettingsSource;

	@Inject
	public ApnProxyProvider(ApnManager apnSettingsSource) {
		this.apnSettingsSource = apnSettingsSource;
	}

	/**
	 * Both host and port must be non-empty. The result is always typed HTTP with an empty
	 * exclusion list, so isHostExcluded never matches for it.
	 */
	private static Optional<ProxySettings> toProxy(ApnSettings apn) {
		String proxyHost = apn.getProxy();
		String proxyPortString = apn.getPort();

		if (StringUtils.isEmpty(proxyHost) || StringUtils.isEmpty(proxyPortString)) {
			return Optional.absent();
		}

		// A non-numeric port yields no proxy.
		int proxyPort;
		try {
			proxyPort = Integer.parseInt(proxyPortString);
		} catch (NumberFormatException e) {
			LOG.warn("APN proxy port is not numeric: {}", proxyPortString);
			return Optional.absent();
		}
		// A numeric port outside 0 to 65535, such as "70000", passes parseInt but makes this
		// constructor throw IllegalArgumentException, which is not caught here.
		InetSocketAddress address = new InetSocketAddress(proxyHost, proxyPort);

		return Optional.of(new ProxySettings(address, ProxyType.HTTP, Collections.emptyList()));
	}

	@Override
	public Optional<ProxySettings> getDefaultProxy() {
		return Optional.absent();
	}

	@Override
	public Optional<ProxySettings> getAlternateProxy() {
		try {
			Optional<ApnSettings> preferredApn = apnSettingsSource.getPreferredApn();

			return preferredApn.isPresent() ? toProxy(preferredApn.get()) : Optional.absent();

		} catch (ApnException e) {
			LOG.warn("Failed to retrieve APN settings from the device!", e);
			return Optional.absent();
		}
	}
}
