// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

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

    public long addNewAccount(String emailAddress, String incomingProtocol, String incomingServerAddress, int incomingServerPort,
                              String incomingServerLogin, String incomingServerPassword, String outgoingProtocol,
                              String outgoingServerAddress, int outgoingServerPort, String outgoingServerLogin,
                              String outgoingServerPassword) {
        String key = key(emailAddress, incomingServerAddress, incomingServerLogin);
        Long existing = ids.get(key);
        if (existing != null) {
            return existing;
        }
        long id = nextId.getAndIncrement();
        accounts.put(id, new Account(emailAddress, null, incomingServerLogin, incomingServerAddress));
        ids.put(key, id);
        return id;
    }

    public long addNewAccount(String emailAddress, String incomingProtocol, String incomingServerAddress, int incomingServerPort,
                              String incomingServerLogin, String incomingServerPassword, String outgoingProtocol,
                              String outgoingServerAddress, int outgoingServerPort, String outgoingServerLogin,
                              String outgoingServerPassword, boolean outgoingServerUseSSL, boolean outgoingServerUseTLS,
                              boolean outgoingServerAcceptAllCertificates, boolean incomingServerUseSSL,
                              boolean incomingServerUseTLS, boolean incomingServerAcceptAllCertificates, String signature,
                              boolean isNotify) {
        return addNewAccount(emailAddress, incomingProtocol, incomingServerAddress, incomingServerPort, incomingServerLogin,
                incomingServerPassword, outgoingProtocol, outgoingServerAddress, outgoingServerPort, outgoingServerLogin,
                outgoingServerPassword);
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

    public boolean setSilentVibrateOnEmailNotification(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setInComingServerAcceptAllCertificates(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setInComingServerPathPrefix(String pathPrefix, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setInComingServerSSL(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setOutGoingServerAcceptAllCertificates(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setOutGoingServerPathPrefix(String pathPrefix, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setOutGoingServerSSL(boolean enable, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSignature(String signature, long accountId) {
        return accounts.containsKey(accountId);
    }

    public boolean setSyncInterval(int syncInterval, long accountId) {
        return accounts.containsKey(accountId);
    }
}
