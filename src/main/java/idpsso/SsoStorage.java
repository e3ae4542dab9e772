/*
 * Reads SSO settings from the "SSO" section of the inherited settings storage, where a missing
 * value reads as "". It keeps the IdP public key separately, in a preference store named
 * "SSO-prefs" that getPrefs fetches from ValueLookup on first use. Getters derive values from the
 * raw settings: an entity with one trailing slash removed, a metadata URL, a "*" fallback,
 * lower-cased id and endpoint, and a split list of allowed applications.
 */
package idpsso;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public final class SsoStorage extends SectionPayload {
    private static final String SECTION = "SSO";
    private static final String PREFS_NAME = "SSO-prefs";
    private static final String METADATA_PATH = "metadata";
    private static final String PUBLIC_KEY_NAME = "idp_public_key";
    private static final String ID_KEY = "MCIdpId";
    private static final String ENTITY_KEY = "IDPEntity";
    private static final String AUTH_ENDPOINT_KEY = "IDPAuthEndpoint";
    private static final String cert_sn_key = "CertificateSN";
    private static final String cert_issuer_key = "CertificateIssuer";
    private static final String ALLOWED_APPS_KEY = "AllowedApplications";
    public static final Companion COMPANION = new Companion();
    /**
     * Built once, whereas readSetting builds a key per call; both address the same "SSO" section.
     */
    private static final SettingsKey cert_issuer_lookup = SettingsKey.forSectionAndKey(SECTION, cert_issuer_key);
    private static final SettingsKey cert_sn_lookup = SettingsKey.forSectionAndKey(SECTION, cert_sn_key);
    /**
     * Stays null until the first getPrefs call fills it.
     */
    private PreferenceStore prefs;
    private ValueLookup deviceStorage;

    @Inject
    public SsoStorage(ValueLookup deviceStorageProvider, SettingsStorage storage) {
        super(SECTION, storage);
        deviceStorage = deviceStorageProvider;
    }

    // Entity setting without a single trailing slash
    private String getEntityBaseUrl() {
        String entity = readSetting(ENTITY_KEY);
        // Removes at most one slash: "abc/" gives "abc", "abc//" gives "abc/", and "" stays "".
        return entity.endsWith("/") ? entity.substring(0, entity.length() - 1) : entity;
    }

    private String readSetting(String key) {
        return storage.getValue(SettingsKey.forSectionAndKey(SECTION, key)).getString().or("");
    }

    public final String getAuthEndpoint() {
        return readSetting(AUTH_ENDPOINT_KEY);
    }

    public final String getEntityId() {
        return getEntityBaseUrl();
    }

    public final String getMetadataUrl() {
        // Example: an entity of "abc/" gives "abc/metadata"; an empty entity gives "/metadata".
        return getEntityBaseUrl() + "/" + METADATA_PATH;
    }

    public final String getPublicKey() {
        // Null, not "", when no key has been stored.
        return getPrefs().getString(PUBLIC_KEY_NAME, null);
    }

    public final String getIdpId() {
        // Locale.ROOT keeps the result independent of the device locale, so letters such as "I"
        // lower-case the same everywhere.
        return readSetting(ID_KEY).toLowerCase(Locale.ROOT);
    }

    public final PreferenceStore getPrefs() {
        if (prefs == null) {
            prefs = deviceStorage.getStorage(PREFS_NAME);
        }
        return prefs;
    }

    public final void setPublicKey(String cert) {
        // Each write uses a fresh editor from Companion, so it carries only this one change.
        getPrefs().apply(COMPANION.createEditor().putString(PUBLIC_KEY_NAME, cert));
    }

    public final void clearPublicKey() {
        getPrefs().apply(COMPANION.createEditor().remove(PUBLIC_KEY_NAME));
    }

    public final String getEntityOrWildcard() {
        String entity = getEntityBaseUrl();
        // An empty entity, or one that was only "/", becomes "*".
        return entity.length() == 0 ? "*" : entity;
    }

    // Semicolon-separated list, each entry trimmed; empty setting gives an empty list
    public final List<String> getAllowedApplications() {
        String value = readSetting(ALLOWED_APPS_KEY);
        if (value.length() == 0) {
            // Immutable here, while the non-empty path returns a mutable ArrayList.
            return Collections.emptyList();
        }
        // A limit of -1 keeps trailing empty entries: "a; b;" splits into "a", " b", "" and trims
        // to "a", "b", "". A setting of only spaces is not empty, so it yields a single "".
        String[] parts = value.split(";", -1);
        List<String> list = new ArrayList<>(parts.length);
        for (String part : parts) {
            list.add(trimWhitespace(part));
        }
        return list;
    }

    public final String getAuthEndpointNormalized() {
        return getAuthEndpoint().toLowerCase(Locale.ROOT);
    }

    public final String getCertificateIssuer() {
        return storage.getValue(cert_issuer_lookup).getString().or("");
    }

    public final String getCertificateSn() {
        return storage.getValue(cert_sn_lookup).getString().or("");
    }

    public final String getAppIdentifier() {
        // A fixed value, not read from settings.
        return "mobicontrolmobilesso";
    }

    // Strips leading and trailing whitespace and space characters, including Unicode ones
    private static String trimWhitespace(String value) {
        int start = 0;
        int end = value.length();
        while (start < end && isWhitespace(value.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(value.charAt(end - 1))) {
            end--;
        }
        return value.substring(start, end);
    }

    private static boolean isWhitespace(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public final PreferenceEditor createEditor() {
            return new PreferenceEditor(false);
        }
    }
}
