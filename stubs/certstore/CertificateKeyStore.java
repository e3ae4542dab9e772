// Stand-in for the enterprise plug-in's certificate key store (the plug-in, a separate device-signed app, keeps the
// device's certificates and key pairs): entries are kept in memory by alias.
package certstore;

import com.google.inject.Singleton;

import java.util.LinkedHashMap;
import java.util.Map;

import error.wrapper.SslFailure;

@Singleton
public class CertificateKeyStore {
    private final Map<String, String> types = new LinkedHashMap<>();

    public synchronized boolean install(String type, byte[] data, String password, String alias, boolean flag)
            throws SslFailure {
        types.put(alias, type);
        return true;
    }

    public synchronized boolean remove(String type, String alias) throws SslFailure {
        return types.remove(alias, type);
    }

    public synchronized boolean contains(String alias) {
        return types.containsKey(alias);
    }
}
