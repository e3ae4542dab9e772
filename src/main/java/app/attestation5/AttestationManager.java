/*
 * Keeps attestation state in SettingsStorage under keys grouped by "Attestation": a nonce seed, an
 * API key, a SafetyNet response and a flag for Play Integrity support on the server. Getters turn
 * a missing value into a default. The nonce seed falls back to a value derived from the device id,
 * so callers get a seed before one is stored. saveState and restoreState copy the API key and
 * nonce seed to and from a BackupStorage.
 */
package app.attestation5;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;
import app.backup.BackupStorage;
import app.encoding.Base64Codec;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.StringUtils;

import java.nio.charset.StandardCharsets;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttestationManager implements AttestationSettings {
    private static final String ATTESTATION_PREFIX = "Attestation";
    private static final Logger LOG = LoggerFactory.getLogger(AttestationManager.class);
    static final SettingsKey NONCE_SEED_KEY = SettingsKey.of(ATTESTATION_PREFIX, "NonceSeed");
    public static final SettingsKey PLAY_INTEGRITY_KEY = SettingsKey.of(ATTESTATION_PREFIX, "ServerSupportsPlayIntegrity");
    private static final SettingsKey RESPONSE_KEY = SettingsKey.of(ATTESTATION_PREFIX, "Response");
    private static final String FALLBACK_NONCE_VALUE = "FallbackNonceValue";
    private static final SettingsKey API_KEY_KEY = SettingsKey.of(ATTESTATION_PREFIX, "ApiKey");
    private final SettingsStorage settings;
    private final PhoneIdentifiers nonceSource;

    @Inject
    public AttestationManager(SettingsStorage settingsStorage, PhoneIdentifiers phoneIdentifiers) {
        this.settings = settingsStorage;
        this.nonceSource = phoneIdentifiers;
    }

    /**
     * Joins the fixed text and the device id, encodes that as UTF-8 and then as Base64, so a given
     * device id always yields the same fallback.
     */
    private String createFallbackNonce() {
        byte[] fallbackBytes = (FALLBACK_NONCE_VALUE + this.nonceSource.getDeviceId()).getBytes(StandardCharsets.UTF_8);
        return Base64Codec.DEFAULT.newEncoder().withOption(Base64Codec.Base64Option.ABSENT_OPTIONAL).encode(fallbackBytes, 0, fallbackBytes.length);
    }

    public void clearNonceSeed() {
        this.settings.deleteValue(NONCE_SEED_KEY);
    }

    public void clearSafetyNetResponse() {
        // An absent response reads as "" through getSafetyNetResponse, so nothing is deleted or
        // logged when no response, or an empty one, is stored.
        if (StringUtils.isNotEmpty(getSafetyNetResponse())) {
            LOG.debug("Clearing safety net response");
            this.settings.deleteValue(RESPONSE_KEY);
        }
    }

    @Override
    public void restoreState(BackupStorage backupStorage) {
        // Reads the values back under the same names that saveState writes them with.
        Preconditions.actIfNotNull(backupStorage.getString(API_KEY_KEY.getGroup()), this::setApiKey);
        Preconditions.actIfNotNull(backupStorage.getString(NONCE_SEED_KEY.getGroup()), this::setNonceSeed);
    }

    @Override
    public void saveState(BackupStorage backupStorage) {
        backupStorage.put(API_KEY_KEY.getGroup(), getApiKey());
        // getNonceSeed supplies the fallback when no seed is stored, so in that case the derived
        // seed is backed up, and restoring it turns it into a stored seed.
        backupStorage.put(NONCE_SEED_KEY.getGroup(), getNonceSeed());
    }

    public boolean hasNonceSeed() {
        // Unlike getNonceSeed, this sees only a stored seed; the device-id fallback does not
        // count.
        return this.settings.getValue(NONCE_SEED_KEY).asString().isPresent();
    }

    public void setServerSupportsPlayIntegrity(boolean supported) {
        this.settings.setValue(PLAY_INTEGRITY_KEY, StorageValue.ofBoolean(supported));
    }

    public void setNonceSeed(String nonceSeed) {
        this.settings.setValue(NONCE_SEED_KEY, StorageValue.ofString(nonceSeed));
    }

    public String getApiKey() {
        return this.settings.getValue(API_KEY_KEY).asString().or("");
    }

    public String getSafetyNetResponse() {
        return this.settings.getValue(RESPONSE_KEY).asString().or("");
    }

    public String getNonceSeed() {
        // The argument to or is evaluated before the call, so the fallback is built on every read,
        // even when a stored seed is returned.
        return this.settings.getValue(NONCE_SEED_KEY).asString().or(createFallbackNonce());
    }

    public void setSafetyNetResponse(String response) {
        this.settings.setValue(RESPONSE_KEY, StorageValue.ofString(response));
    }

    public boolean isServerSupportsPlayIntegrity() {
        // Reads false until setServerSupportsPlayIntegrity has stored a value.
        return this.settings.getValue(PLAY_INTEGRITY_KEY).asBoolean().or(false);
    }

    public void setApiKey(String apiKey) {
        this.settings.setValue(API_KEY_KEY, StorageValue.ofString(apiKey));
    }
}
