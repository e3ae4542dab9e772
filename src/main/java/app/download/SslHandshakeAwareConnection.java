/*
 * Proxy-aware URL opener that hands TLS handshake failures straight back to the caller instead of
 * passing them to the base exception handling. It also sends request bodies in chunked mode
 * through a buffered stream.
 */
package app.download;

import app.http.HttpClientException;

import com.google.common.base.Optional;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import proxy.ProxyAwareUrlOpener;
import proxy2.ProxyResolver;

/**
 * Url opener, which throws exception on SSL handshake errors
 */
class SslHandshakeAwareConnection extends ProxyAwareUrlOpener {
    SslHandshakeAwareConnection(Optional<SSLSocketFactory> sslSocketFactory, ProxyResolver executor) {
        super(sslSocketFactory, executor);
    }

    @Override
    public boolean handleException(HttpClientException exception) throws HttpClientException {
        // Only the direct cause is inspected; a handshake exception nested one level deeper still
        // goes to super.
        if (exception.getCause() instanceof SSLHandshakeException) {
            throw exception;
        }

        return super.handleException(exception);
    }

    @Override
    public OutputStream openOutputStream(final HttpURLConnection connection) throws IOException {
        // HttpURLConnection rejects this setting once connected, so it is set before
        // super.openOutputStream runs. A value of 0 selects the default chunk length, and the body
        // is streamed instead of being held whole in memory.
        connection.setChunkedStreamingMode(0);
        return new BufferedOutputStream(super.openOutputStream(connection));
    }
}
