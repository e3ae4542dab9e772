package app.exchange;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import com.google.inject.Inject;

/**
 * Keeps certificate-name-to-alias pairs as raw strings in the preference store resolved under
 * certMappingKey. Nothing is parsed on the way in or out.
 */
public class CertMappingStore {
    private static final String certMappingKey = "exchangeCertMapping";

    private final PreferenceStore store;

    /**
     * Stores the mapping of exchange certificate names to certificate aliases,
     * in essence a Map<certificate name, certificate alias>.
     */
    @Inject
    public CertMappingStore(ValueLookup lookup) {
        this.store = lookup.resolveDefault(certMappingKey);
    }

    /**
     * Gets the mapping data for the certificate associated with {@code certName}, without parsing.
     *
     * @param certName Name of the cert to get mapping data for.
     *
     * @return a string containing the mapping data, or an empty string if there is none.
     */
    public String getMapping(String certName) {
        // An unknown name yields "" rather than null, so callers test for an empty result.
        return store.getString(certName, "");
    }

    /**
     * Adds a mapping between a certificate name and alias to the certificate mapping store.
     *
     * @param certName  The name of the cert.  This is how the associated alias is looked up later.
     * @param certAlias The alias of the certificate.
     */
    public void putMapping(String certName, String certAlias) {
        // Each put builds its own PreferenceEditor and applies just this one entry to the
        // store.
        PreferenceEditor mapper = new PreferenceEditor(false);
        store.apply(mapper.putString(certName, certAlias));
    }
}
