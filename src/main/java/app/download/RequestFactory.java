package app.download;

import app.http.HttpSender;

import net.quaritor.ssl.TrustManagerStrategy;

/**
 * Creates an HttpSender whose TLS trust is decided for the given host and trust strategy.
 */
public interface RequestFactory {
    HttpSender createRequest(String host, TrustManagerStrategy trustManagerStrategy);
}
