// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.accounts;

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
    private final Map<String, Long> ids = new ConcurrentHashMap<>();

    public ExchangeAccountPolicy(Context context) {
        this.context = context;
    }

    private static String key(String displayName, String emailAddress, String serverAddress) {
        return displayName + "|" + emailAddress + "|" + serverAddress;
    }

    public long addNewAccount(ExchangeAccount account) {
        String key = key(account.displayName, account.emailAddress, account.serverAddress);
        Long existing = ids.get(key);
        if (existing != null) {
            return existing;
        }
        long id = nextId.getAndIncrement();
        accounts.put(id, new Account(account.emailAddress, account.serverDomain, account.serverLogin, account.serverAddress));
        ids.put(key, id);
        return id;
    }

    public boolean deleteAccount(long accountId) {
        ids.values().remove(accountId);
        return accounts.remove(accountId) != null;
    }

    public Account getAccountDetails(long accountId) {
        return accounts.get(accountId);
    }

    /** The id of the matching account, or -1 when there is none. */
    public long getAccountId(String displayName, String emailAddress, String serverAddress) {
        Long id = ids.get(key(displayName, emailAddress, serverAddress));
        return id == null ? -1 : id;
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

    public boolean setSignature(String signature, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSyncPeakTimings(int peakStartTime, int peakEndTime, int peakDays, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSyncSchedules(int offPeak, int roamingSchedule, int peakSchedule, long accountId) {
        return accounts.containsKey(accountId);
    }
}
