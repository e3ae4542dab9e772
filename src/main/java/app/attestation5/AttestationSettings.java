/*
 * Contract for attestation state: the nonce seed, API key, SafetyNet response and the Play
 * Integrity server flag, each readable and writable, plus saving to and restoring from a
 * BackupStorage.
 */
package app.attestation5;

import app.backup.BackupStorage;

public interface AttestationSettings {
    void clearNonceSeed();

    void clearSafetyNetResponse();

    void restoreState(BackupStorage backupStorage);

    void saveState(BackupStorage backupStorage);

    boolean hasNonceSeed();

    void setServerSupportsPlayIntegrity(boolean supported);

    void setNonceSeed(String nonceSeed);

    String getApiKey();

    String getSafetyNetResponse();

    String getNonceSeed();

    void setSafetyNetResponse(String response);

    boolean isServerSupportsPlayIntegrity();

    void setApiKey(String apiKey);
}
