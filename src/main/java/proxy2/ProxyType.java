/*
 * Maps each proxy kind to its java.net.Proxy.Type and to a way of opening a socket to a target
 * through that proxy using a ProxyTlsSocketFactory. Lookup by name compares against the Proxy.Type
 * name, ignoring case. It falls back to SOCKS for any unknown, empty or null name.
 */
package proxy2;

import tunnel.ProxyTlsSocketFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

public enum ProxyType {
	SOCKS(Proxy.Type.SOCKS) {
		@Override
		public Socket createConnectedProxySocket(ProxyTlsSocketFactory connectionFactory,
												 InetSocketAddress proxySocketAddress,
												 InetSocketAddress deploymentServerAddress) throws IOException {
			// The factory returns a socket for the SOCKS proxy, and connect then reaches the
			// target through it with a 30000 ms timeout.
			Socket socksSocket = connectionFactory.createSocksSocket(proxySocketAddress);
			socksSocket.connect(deploymentServerAddress, 30000);

			return socksSocket;
		}
	},
	HTTP(Proxy.Type.HTTP) {
		@Override
		public Socket createConnectedProxySocket(ProxyTlsSocketFactory connectionFactory,
												 InetSocketAddress proxySocketAddress,
												 InetSocketAddress deploymentServerAddress) throws IOException {
			// Unlike SOCKS, the factory both connects and returns the socket here, so no timeout
			// is set in this method.
			return connectionFactory.connectViaProxy(proxySocketAddress, deploymentServerAddress);
		}
	};

	ProxyType(Proxy.Type type) {
		this.type = type;
	}

	private final Proxy.Type type;

	public static final ProxyType valueOfIgnoreCase(String name) {
		return Companion.findByName(name);
	}

	public final Proxy.Type getType() {
		return type;
	}

	public abstract Socket createConnectedProxySocket(ProxyTlsSocketFactory connectionFactory,
													  InetSocketAddress proxySocketAddress,
													  InetSocketAddress socket) throws IOException;

	public static final class ProxyTypeLookup {
		public ProxyType findByName(String name) {
			for (ProxyType type : ProxyType.values()) {
				if (type.getType().toString().equalsIgnoreCase(name)) {
					return type;
				}
			}

			return DEFAULT_TYPE;
		}
	}

	public static final ProxyTypeLookup Companion = new ProxyTypeLookup();

	/**
	 * findByName reads this at call time, so declaring it after Companion does not leave it null.
	 */
	private static final ProxyType DEFAULT_TYPE = ProxyType.SOCKS;
}
