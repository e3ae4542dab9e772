// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Accounts added here are kept by id and found again by display name, address and server. */
public class ExchangeAccountPolicy {

    private final Context context;
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final Map<Long, String> keys = new ConcurrentHashMap<>();

    ExchangeAccountPolicy(Context context) {
        this.context = context;
    }

    private static String key(String displayName, String emailAddress, String serverAddress) {
        return displayName + "|" + emailAddress + "|" + serverAddress;
    }

    public long addNewAccount(String displayName, String emailAddress, String serverAddress, String serverLogin,
                              int syncLookback, int syncInterval, boolean isDefault, String senderName,
                              String protocolVersion, String signature, boolean emailNotificationVibrateAlways,
                              boolean emailNotificationVibrateSilent, String serverPassword, boolean useSSL,
                              boolean useTLS, boolean acceptAllCertificates, String serverDomain,
                              String serverPathPrefix) {
        long existing = getAccountId(displayName, emailAddress, serverAddress);
        if (existing >= 0) {
            return existing;
        }
        long id = nextId.getAndIncrement();
        accounts.put(id, new Account(emailAddress, serverDomain, serverLogin, serverAddress));
        keys.put(id, key(displayName, emailAddress, serverAddress));
        return id;
    }

    public long addNewAccount(String displayName, String emailAddress, String serverAddress, String serverLogin,
                              int syncLookback, int syncInterval, boolean isDefault, String senderName,
                              String protocolVersion, String signature, boolean emailNotificationVibrateAlways,
                              boolean emailNotificationVibrateSilent, String serverPassword, boolean useSSL,
                              boolean useTLS, boolean acceptAllCertificates, String serverDomain,
                              String serverPathPrefix, int peakStartTime, int peakEndTime, int peakDays, int offPeak,
                              int roamingSchedule, int offPeakDays, int retrivalSize, int periodCalendar,
                              boolean isNotify, int syncContacts, int syncCalendar, byte[] certificateData,
                              String certificatePassword) {
        return addNewAccount(displayName, emailAddress, serverAddress, serverLogin, syncLookback, syncInterval, isDefault,
                senderName, protocolVersion, signature, emailNotificationVibrateAlways, emailNotificationVibrateSilent,
                serverPassword, useSSL, useTLS, acceptAllCertificates, serverDomain, serverPathPrefix);
    }

    public boolean deleteAccount(long accountId) {
        keys.remove(accountId);
        return accounts.remove(accountId) != null;
    }

    public Account getAccountDetails(long accountId) {
        return accounts.get(accountId);
    }

    /** The id of the matching account, or -1 when there is none. */
    public long getAccountId(String displayName, String emailAddress, String serverAddress) {
        String key = key(displayName, emailAddress, serverAddress);
        for (Map.Entry<Long, String> entry : keys.entrySet()) {
            if (entry.getValue().equals(key)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /** The device id an Exchange server sees: here the platform's Android id. */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Accounts here are created at once, so none is ever pending. */
    public void removePendingAccount(String displayName, String emailAddress, String serverAddress, String serverLogin) {
    }

    public void sendAccountsChangedBroadcast() {
    }

    /** Answers the account's id, or -1 when there is no such account. */
    public long setAccountBaseParameters(String displayName, String emailAddress, String serverAddress, String serverLogin,
                                         long accountId) {
        if (!accounts.containsKey(accountId)) {
            return -1;
        }
        keys.put(accountId, key(displayName, emailAddress, serverAddress));
        return accountId;
    }

    public void setAcceptAllCertificates(boolean accept, long accountId) {
    }

    public void setClientAuthCert(byte[] certificateData, String password, long accountId) {
    }

    public boolean setAccountName(String accountName, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setAlwaysVibrateOnEmailNotification(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSilentVibrateOnEmailNotification(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setDataSyncs(boolean syncContacts, boolean syncCalendar, boolean syncEmails, boolean syncTasks, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setPassword(String password, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setPastDaysToSync(int pastDays, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSSL(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSenderName(String senderName, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSignature(String signature, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSyncInterval(int syncInterval, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSyncPeakTimings(int peakStartTime, int peakEndTime, int peakDays, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSyncSchedules(int offPeak, int roamingSchedule, int peakSchedule, long accountId) {
        return accounts.containsKey(accountId);
    }
}
