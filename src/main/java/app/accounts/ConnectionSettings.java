package app.accounts;

import com.google.common.base.Optional;

import app.backup.BackupStorage;
import app.util2.KeyValueStore;

public interface ConnectionSettings {
    AndroidWorkAccountType getAccountType();

    ServerWrapper getServerConnection();

    Optional<String> getSiteName();

    void setCertId(String certId);

    Optional<String> getDeviceId();

    void loadFromKeyValueStore(KeyValueStore keyValueStore);

    void setEnrollmentId(String enrollmentId);

    Optional<String> getAccountRequestTokenUrl();

    String getUuid();

    String getCertId();

    boolean isSkipGoogleAccountAddition();

    void syncAccess();

    void setSiteName(String siteName);

    void setEnrolledUserEmail(String sharedEmail);

    void setDeviceClass(String deviceClass);

    void setAccountRequestTokenUrl(String accountRequestTokenUrl);

    void setServerParams(String deployServer1, String siteName, String deviceClass);

    void setDeviceId(String deviceId);

    /** Stores a new random device id (the restful enrolment's fallback when the device gives none). */
    void generateDeviceId();

    void setAccountType(AndroidWorkAccountType accountType);

    Optional<String> getEnrolledUserEmail();

    void clearEnrollmentId();

    String getDeviceVersion();

    Optional<String> getEnrollmentId();

    void setDeviceName(String deviceName);

    void setInternalMode(boolean isInternalMode);

    /**
     * lock() and unlock() must be paired on every path, including exceptions. syncAccess()
     * acquires and releases in one step, so it must not run while the caller holds the lock.
     */
    void lock();

    void unlock();

    Optional<String> getDeviceName();

    Optional<String> getDeviceClass();

    void clear();

    void setUuid(String uuid);

    void setAddDeviceRuleId(int id);

    void setMethod(int method);

    /**
     * readFrom and writeTo exchange the same backup entries, so an entry added to one belongs in
     * the other as well.
     */
    void readFrom(BackupStorage backupStorage);

    void writeTo(BackupStorage backupStorage);

    boolean isInternalMode();

    /**
     * The enrolling user's name, as the enrolment keeps it (written from the snapshot's callers:
     * the authentication encoder keys the credentials that the auth data item sends with it).
     */
    Optional<String> getUserName();

    /**
     * The enrolling user's password while the enrolment holds it (absent once it is cleared).
     */
    Optional<String> getPassword();

    /**
     * Whether the agent is enrolled with its deployment server; the agent in a COPE work profile keeps
     * the device owner agent's flag, which comes with the device owner's state (unset: not enrolled).
     */
    boolean isEnrolled();

    void setEnrolled(boolean enrolled);
}
