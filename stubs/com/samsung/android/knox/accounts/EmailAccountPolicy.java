// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.accounts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Accounts added here are kept by id and found again by address, server and login. */
public class EmailAccountPolicy {

    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Long> ids = new ConcurrentHashMap<>();

    private static String key(String emailAddress, String serverAddress, String login) {
        return emailAddress + "|" + serverAddress + "|" + login;
    }

    public long addNewAccount(EmailAccount account) {
        String key = key(account.emailAddress, account.incomingServerAddress, account.incomingServerLogin);
        Long existing = ids.get(key);
        if (existing != null) {
            return existing;
        }
        long id = nextId.getAndIncrement();
        accounts.put(id, new Account(account.emailAddress, null, account.incomingServerLogin, account.incomingServerAddress));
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
    public long getAccountId(String emailAddress, String incomingServerAddress, String incomingServerLogin) {
        Long id = ids.get(key(emailAddress, incomingServerAddress, incomingServerLogin));
        return id == null ? -1 : id;
    }

    /** Accounts here are created at once, so none is ever pending. */
    public void removePendingAccount(String emailAddress, String incomingServerAddress, String incomingServerLogin) {
    }

    public void sendAccountsChangedBroadcast() {
    }

    public boolean setAlwaysVibrateOnEmailNotification(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setInComingServerAcceptAllCertificates(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setInComingServerSSL(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setOutGoingServerAcceptAllCertificates(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setOutGoingServerSSL(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSignature(String signature, long accountId) {
        return accounts.containsKey(accountId);
    }
}
