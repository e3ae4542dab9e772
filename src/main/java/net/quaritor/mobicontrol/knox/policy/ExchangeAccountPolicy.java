package net.quaritor.mobicontrol.knox.policy;

/**
 * The device's Exchange ActiveSync account policy of the vendor's MDM API, as the agent uses it:
 * accounts are added, looked up, changed and deleted by id; a setter's result says whether the API
 * took it.
 */
public interface ExchangeAccountPolicy {

    long addNewAccount(String displayName, String emailAddress, String serverAddress, String serverLogin, int syncLookback, int syncInterval, boolean isDefault, String senderName, String protocolVersion, String signature, boolean emailNotificationVibrateAlways, boolean emailNotificationVibrateSilent, String serverPassword, boolean useSSL, boolean useTLS, boolean acceptAllCertificates, String serverDomain, String serverPathPrefix);

    boolean deleteAccount(long accountId);

    /**
     * The account's details; null when the API knows no account of this id.
     */
    Account getAccountDetails(long accountId);

    long getAccountId(String displayName, String emailAddress, String serverAddress);

    String getDeviceId();

    void removePendingAccount(String accountID, String emailAddress, String serverAddress, String serverLogin);

    void sendAccountsChangedBroadcast();

    void setAcceptAllCertificates(boolean acceptAllCertificates, long accountId);

    long setAccountBaseParameters(String displayName, String emailAddress, String serverAddress, String serverLogin, long accountId);

    boolean setAccountName(String accountName, long accountId);

    boolean setAlwaysVibrateOnEmailNotification(boolean alwaysVibrate, long accountId);

    void setClientAuthCert(byte[] certificateData, String certificatePassword, long accountId);

    boolean setDataSyncs(boolean syncContacts, boolean syncCalendar, boolean syncEmails, boolean syncTasks, long accountId);

    boolean setPassword(String password, long accountId);

    boolean setPastDaysToSync(int pastDays, long accountId);

    boolean setSSL(boolean isValue, long accountId);

    boolean setSenderName(String senderName, long accountId);

    boolean setSignature(String signature, long accountId);

    boolean setSilentVibrateOnEmailNotification(boolean silentVibrate, long accountId);

    boolean setSyncInterval(int nInterval, long accountId);

    boolean setSyncPeakTimings(int peakStartTime, int peakEndTime, int peakDays, long accountId);

    boolean setSyncSchedules(int offPeak, int roamingSchedule, int syncSchedule, long accountId);

    long addNewAccount(String displayName, String emailAddress, String serverAddress, String serverLogin, int syncLookback, int syncInterval, boolean isDefault, String senderName, String protocolVersion, String signature, boolean emailNotificationVibrateAlways, boolean emailNotificationVibrateSilent, String serverPassword, boolean useSSL, boolean useTLS, boolean acceptAllCertificates, String serverDomain, String serverPathPrefix, int peakStartTime, int peakEndTime, int peakDays, int offPeak, int roamingSchedule, int offPeakDays, int retrivalSize, int periodCalendar, boolean isNotify, int syncContacts, int syncCalendar, byte[] certificateData, String certificatePassword);
}
