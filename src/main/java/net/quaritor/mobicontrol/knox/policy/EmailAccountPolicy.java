package net.quaritor.mobicontrol.knox.policy;

/**
 * The device's e-mail (POP/IMAP) account policy of the vendor's MDM API, as the agent uses it: accounts
 * are added, looked up, changed and deleted by id; a setter's result says whether the API took it.
 */
public interface EmailAccountPolicy {

    long addNewAccount(String emailAddress, String incomingProtocol, String incomingServerAddress, int incomingServerPort, String incomingServerLogin, String incomingServerPassword, String outgoingProtocol, String outgoingServerAddress, int outgoingServerPort, String outgoingServerLogin, String outgoingServerPassword);

    boolean deleteAccount(long accountId);

    /**
     * The account's details; null when the API knows no account of this id.
     */
    Account getAccountDetails(long accountId);

    long getAccountId(String emailAddress, String incomingServerAddress, String incomingServerLogin);

    void removePendingAccount(String emailAddress, String incomingServerAddress, String incomingServerLogin);

    void sendAccountsChangedBroadcast();

    boolean setAlwaysVibrateOnEmailNotification(boolean isValue, long accountId);

    boolean setInComingServerAcceptAllCertificates(boolean isValue, long accountId);

    boolean setInComingServerPathPrefix(String emailPath, long accountId);

    boolean setInComingServerSSL(boolean isValue, long accountId);

    boolean setOutGoingServerAcceptAllCertificates(boolean isValue, long accountId);

    boolean setOutGoingServerPathPrefix(String emailPath, long accountId);

    boolean setOutGoingServerSSL(boolean isValue, long accountId);

    boolean setSignature(String signature, long accountId);

    boolean setSilentVibrateOnEmailNotification(boolean isValue, long accountId);

    boolean setSyncInterval(int syncInterval, long accountId);

    long addNewAccount(String emailAddress, String incomingProtocol, String incomingServerAddress, int incomingServerPort, String incomingServerLogin, String incomingServerPassword, String outgoingProtocol, String outgoingServerAddress, int outgoingServerPort, String outgoingServerLogin, String outgoingServerPassword, boolean outgoingServerUseSSL, boolean outgoingServerUseTLS, boolean outgoingServerAcceptAllCertificates, boolean incomingServerUseSSL, boolean incomingServerUseTLS, boolean incomingServerAcceptAllCertificates, String signature, boolean isNotify);
}
