/*
 * Facade the script command uses over ConnectionSettingsStore, where each method forwards exactly
 * one call, so the command never edits preferences itself. listSettings changes nothing and only
 * logs every backed-up key and value at debug level.
 */
package bramemex;

import com.google.inject.Inject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrameMexManager {
    private static final Logger LOG = LoggerFactory.getLogger(BrameMexManager.class);

    private final ConnectionSettingsStore store;

    @Inject
    public BrameMexManager(ConnectionSettingsStore store) {
        this.store = store;
    }

    /**
     * Stores the certificate in the backup preferences under the legacy root CA key.
     */
    public void setRootCertificate(String certificate) {
        store.saveLegacyRootCa(certificate);

    }

    public void deleteSetting(String key) {
        store.removeKey(key);
    }

    public void restore() {
        store.restore();
    }

    public void listSettings() {
        for (Map.Entry<String, String> entry: store.getAllSettings().entrySet()) {
            LOG.debug("{} {}", entry.getKey(), entry.getValue());
        }
    }

    public void wipe() {
        store.wipe();
    }

    public void addSetting(String key, String value) {
        store.putKeyValue(key, value);
    }
}
