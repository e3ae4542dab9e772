/*
 * Adapts the newer Knox Exchange account policy to the application's ExchangeAccountPolicy
 * interface. The addNewAccount overloads build a platform ExchangeAccount, passing address,
 * server, login, password and domain to its constructor and setting the other values as fields,
 * then submit it in one call. Most other methods delegate directly, and getAccountDetails wraps
 * non-null results in Knox30Account. setAccountBaseParameters returns -1, and setSenderName,
 * setSilentVibrateOnEmailNotification and setSyncInterval return false, all without calling the
 * platform.
 */
package net.quaritor.mobicontrol.knox.policy;

import com.samsung.android.knox.accounts.ExchangeAccount;

public class Knox30ExchangeAccountPolicy implements ExchangeAccountPolicy {

    /**
     * Platform policy that every delegated call goes to; it is assigned once in the constructor.
     */
    private final com.samsung.android.knox.accounts.ExchangeAccountPolicy exchangeAccountPolicy;

    public Knox30ExchangeAccountPolicy(final com.samsung.android.knox.accounts.ExchangeAccountPolicy exchangeAccountPolicy) {
        this.exchangeAccountPolicy = exchangeAccountPolicy;
    }

    @Override
    public long addNewAccount(final String displayName,
                              final String emailAddress, final String serverAddress, final String serverLogin,
                              final int syncLookback, final int syncInterval, final boolean isDefault,
                              final String senderName, final String protocolVersion, final String signature,
                              final boolean emailNotificationVibrateAlways,
                              final boolean emailNotificationVibrateSilent,
                              final String serverPassword, final boolean useSSL, final boolean useTLS,
                              final boolean acceptAllCertificates, final String serverDomain,
                              final String serverPathPrefix) {
        // The five connection values go to the constructor in this order: email address, server
        // address, login, password, domain; the remaining values are assigned as public fields
        // afterwards.
        final ExchangeAccount exchangeAccount = new ExchangeAccount(emailAddress, serverAddress, serverLogin,
                serverPassword, serverDomain);
        exchangeAccount.displayName = displayName;
        exchangeAccount.syncLookback = syncLookback;
        exchangeAccount.syncInterval = syncInterval;
        exchangeAccount.isDefault = isDefault;
        exchangeAccount.senderName = senderName;
        exchangeAccount.protocolVersion = protocolVersion;
        exchangeAccount.signature = signature;
        exchangeAccount.emailNotificationVibrateAlways = emailNotificationVibrateAlways;
        exchangeAccount.useSSL = useSSL;
        exchangeAccount.acceptAllCertificates = acceptAllCertificates;
        exchangeAccount.serverPathPrefix = serverPathPrefix;
        // The platform's new account id is returned unchanged, for use with the id-based setters.
        return exchangeAccountPolicy.addNewAccount(exchangeAccount);
    }

    @Override
    public boolean deleteAccount(final long accountId) {
        return exchangeAccountPolicy.deleteAccount(accountId);
    }

    @Override
    public Account getAccountDetails(final long accountId) {
        // An unknown account comes back as null rather than as an empty Knox30Account.
        final com.samsung.android.knox.accounts.Account account = exchangeAccountPolicy.getAccountDetails(accountId);
        if (account != null) {
            return new Knox30Account(account);
        }
        return null;
    }

    @Override
    public long getAccountId(final String displayName, final String emailAddress, final String serverAddress) {
        // The lookup key is display name, email address and server address, the same three values
        // the Knox10 adapter uses.
        return exchangeAccountPolicy.getAccountId(displayName, emailAddress, serverAddress);
    }

    @Override
    public String getDeviceId() {
        return exchangeAccountPolicy.getDeviceId();
    }

    @Override
    public void removePendingAccount(final String accountID, final String emailAddress,
                                     final String serverAddress, final String serverLogin) {
        // Unlike the other methods, this one takes the account id as a string, together with
        // address, server and login.
        exchangeAccountPolicy.removePendingAccount(accountID, emailAddress, serverAddress, serverLogin);
    }

    @Override
    public void sendAccountsChangedBroadcast() {
        exchangeAccountPolicy.sendAccountsChangedBroadcast();
    }

    @Override
    public void setAcceptAllCertificates(final boolean acceptAllCertificates, final long accountId) {
        // Void, so whether the platform accepted the change is not reported to the caller.
        exchangeAccountPolicy.setAcceptAllCertificates(acceptAllCertificates, accountId);
    }

    @Override
    public long setAccountBaseParameters(String displayName, String emailAddress, String serverAddress, String serverLogin, long accountId) {
        // Always -1 with no platform call, and the five arguments are ignored, whereas the Knox10
        // adapter forwards them and returns the platform's value.
        return -1;
    }

    @Override
    public boolean setAccountName(final String accountName, final long accountId) {
        return exchangeAccountPolicy.setAccountName(accountName, accountId);
    }

    @Override
    public boolean setAlwaysVibrateOnEmailNotification(final boolean alwaysVibrate, final long accountId) {
        return exchangeAccountPolicy.setAlwaysVibrateOnEmailNotification(alwaysVibrate, accountId);
    }

    @Override
    public void setClientAuthCert(final byte[] certificateData, final String certificatePassword,
                                  final long accountId) {
        // The certificate bytes and password pass straight through; nothing is stored here and no
        // result is returned.
        exchangeAccountPolicy.setClientAuthCert(certificateData, certificatePassword, accountId);
    }

    @Override
    public boolean setDataSyncs(final boolean syncContacts, final boolean syncCalendar,
                                final boolean syncEmails, final boolean syncTasks, final long accountId) {
        // Contacts, calendar, email and tasks sync switches are applied in one call for the given
        // account.
        return exchangeAccountPolicy.setDataSyncs(syncContacts, syncCalendar, syncEmails, syncTasks, accountId);
    }

    @Override
    public boolean setPassword(final String password, final long accountId) {
        return exchangeAccountPolicy.setPassword(password, accountId);
    }

    @Override
    public boolean setPastDaysToSync(final int pastDays, final long accountId) {
        return exchangeAccountPolicy.setPastDaysToSync(pastDays, accountId);
    }

    @Override
    public boolean setSSL(final boolean isValue, final long accountId) {
        return exchangeAccountPolicy.setSSL(isValue, accountId);
    }

    @Override
    public boolean setSenderName(String senderName, long accountId) {
        // Returns false without calling the platform; a sender name can still be supplied through
        // addNewAccount, which sets it on the ExchangeAccount.
        return false;
    }

    @Override
    public boolean setSignature(final String signature, final long accountId) {
        return exchangeAccountPolicy.setSignature(signature, accountId);
    }

    @Override
    public boolean setSilentVibrateOnEmailNotification(boolean silentVibrate, long accountId) {
        // Always false with no platform call, while the always-vibrate setter above is forwarded.
        return false;
    }

    @Override
    public boolean setSyncInterval(int syncInterval, long accountId) {
        // Always false; a sync interval takes effect here only when passed to addNewAccount.
        return false;

    }

    @Override
    public boolean setSyncPeakTimings(final int peakStartTime, final int peakEndTime, final int peakDays,
                                      final long accountId) {
        // Peak start, end and day values are forwarded as raw ints without checks.
        return exchangeAccountPolicy.setSyncPeakTimings(peakStartTime, peakEndTime, peakDays, accountId);
    }

    @Override
    public boolean setSyncSchedules(final int offPeak, final int roamingSchedule, final int syncSchedule,
                                    final long accountId) {
        // Off-peak, roaming and sync schedule values are forwarded in that order without checks.
        return exchangeAccountPolicy.setSyncSchedules(offPeak, roamingSchedule, syncSchedule, accountId);
    }

    @Override
    public long addNewAccount(String displayName, String emailAddress, String serverAddress, String serverLogin, int syncLookback, int syncInterval, boolean isDefault, String senderName, String protocolVersion, String signature, boolean emailNotificationVibrateAlways, boolean emailNotificationVibrateSilent, String serverPassword, boolean useSSL, boolean useTLS, boolean acceptAllCertificates, String serverDomain, String serverPathPrefix, int peakStartTime, int peakEndTime, int peakDays, int offPeak, int roamingSchedule, int offPeakDays, int retrivalSize, int periodCalendar, boolean isNotify, int syncContacts, int syncCalendar, byte[] certificateData, String certificatePassword) {
        // Starts from the same five-argument constructor as the shorter overload.
        final ExchangeAccount exchangeAccount = new ExchangeAccount(emailAddress, serverAddress, serverLogin,
                serverPassword, serverDomain);
        exchangeAccount.displayName = displayName;
        exchangeAccount.syncLookback = syncLookback;
        exchangeAccount.syncInterval = syncInterval;
        exchangeAccount.isDefault = isDefault;
        exchangeAccount.senderName = senderName;
        exchangeAccount.protocolVersion = protocolVersion;
        exchangeAccount.signature = signature;
        exchangeAccount.emailNotificationVibrateAlways = emailNotificationVibrateAlways;
        exchangeAccount.useSSL = useSSL;
        exchangeAccount.acceptAllCertificates = acceptAllCertificates;
        exchangeAccount.serverPathPrefix = serverPathPrefix;
        // Beyond the fields the short overload sets, this form also assigns peak timings,
        // schedules, retrivalSize, periodCalendar, the notify flag, contact and calendar sync
        // values and the client certificate, so a single addNewAccount call carries all of them.
        exchangeAccount.peakStartTime = peakStartTime;
        exchangeAccount.peakEndTime = peakEndTime;
        exchangeAccount.peakDays = peakDays;
        exchangeAccount.offPeak = offPeak;
        exchangeAccount.roamingSchedule = roamingSchedule;
        exchangeAccount.retrivalSize = retrivalSize;
        exchangeAccount.periodCalendar = periodCalendar;
        exchangeAccount.isNotify = isNotify;
        exchangeAccount.syncContacts = syncContacts;
        exchangeAccount.syncCalendar = syncCalendar;
        exchangeAccount.certificateData = certificateData;
        exchangeAccount.certificatePassword = certificatePassword;
        return exchangeAccountPolicy.addNewAccount(exchangeAccount);
    }
}
