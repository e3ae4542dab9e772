/*
 * Adapts the older Knox Exchange account policy to the application's ExchangeAccountPolicy
 * interface by plain delegation: each method hands its arguments straight to the wrapped platform
 * object and returns its result unchanged. getAccountDetails is the one place a value is
 * converted: it wraps the platform Account in Knox10Account or passes null through. Unlike the
 * Knox30 adapter in the same package, every setter here reaches the platform, including
 * setAccountBaseParameters, setSenderName, setSilentVibrateOnEmailNotification and
 * setSyncInterval.
 */
package net.quaritor.mobicontrol.knox.policy;

public class Knox10ExchangeAccountPolicy implements ExchangeAccountPolicy {
    /**
     * Wrapped platform policy, fixed at construction; all account state lives in the platform, not
     * in this adapter.
     */
    private final android.app.enterprise.ExchangeAccountPolicy exchangeAccountPolicy;

    public Knox10ExchangeAccountPolicy(final android.app.enterprise.ExchangeAccountPolicy exchangeAccountPolicy) {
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
        // Eighteen values are passed by position in the order they are declared; keep the two
        // lists aligned, because several neighbouring parameters share a type and a swap would
        // compile silently.
        return exchangeAccountPolicy.addNewAccount(displayName,
                emailAddress, serverAddress, serverLogin,
                syncLookback, syncInterval, isDefault,
                senderName, protocolVersion, signature,
                emailNotificationVibrateAlways,
                emailNotificationVibrateSilent,
                serverPassword, useSSL, useTLS,
                acceptAllCertificates, serverDomain,
                serverPathPrefix);
    }

    @Override
    public boolean deleteAccount(final long accountId) {
        return exchangeAccountPolicy.deleteAccount(accountId);
    }

    @Override
    public Account getAccountDetails(final long accountId) {
        // A null from the platform is returned as null instead of as an empty wrapper, so callers
        // can tell an unknown id apart from an account.
        final android.app.enterprise.Account account = exchangeAccountPolicy.getAccountDetails(accountId);
        if (account != null) {
            return new Knox10Account(account);
        }
        return null;
    }

    @Override
    public long getAccountId(final String displayName, final String emailAddress, final String serverAddress) {
        // Unlike the email adapter, the lookup key here is display name, email address and server
        // address, with no login.
        return exchangeAccountPolicy.getAccountId(displayName, emailAddress, serverAddress);
    }

    @Override
    public String getDeviceId() {
        return exchangeAccountPolicy.getDeviceId();
    }

    @Override
    public void removePendingAccount(final String accountID, final String emailAddress,
                                     final String serverAddress, final String serverLogin) {
        // Takes the account id as a string together with the address, server and login, and
        // forwards all four as given.
        exchangeAccountPolicy.removePendingAccount(accountID, emailAddress, serverAddress, serverLogin);
    }

    @Override
    public void sendAccountsChangedBroadcast() {
        exchangeAccountPolicy.sendAccountsChangedBroadcast();
    }

    @Override
    public void setAcceptAllCertificates(final boolean acceptAllCertificates, final long accountId) {
        // The void signature means no success flag reaches the caller, unlike most setters here,
        // which return the platform's boolean.
        exchangeAccountPolicy.setAcceptAllCertificates(acceptAllCertificates, accountId);
    }

    @Override
    public long setAccountBaseParameters(String displayName, String emailAddress, String serverAddress, String serverLogin, long accountId) {
        // Returns the platform's long result directly; the Knox30 adapter returns -1 for this call
        // without contacting the platform, so callers that work with both must handle that value.
        return exchangeAccountPolicy.setAccountBaseParameters(displayName, emailAddress, serverAddress, serverLogin, accountId);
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
        // The certificate bytes and password pass through untouched; this class stores neither,
        // and no result is reported back.
        exchangeAccountPolicy.setClientAuthCert(certificateData, certificatePassword, accountId);
    }

    @Override
    public boolean setDataSyncs(final boolean syncContacts, final boolean syncCalendar,
                                final boolean syncEmails, final boolean syncTasks, final long accountId) {
        // Four independent switches for contacts, calendar, email and tasks, applied to one
        // account in a single call.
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
        return exchangeAccountPolicy.setSenderName(senderName, accountId);
    }

    @Override
    public boolean setSignature(final String signature, final long accountId) {
        return exchangeAccountPolicy.setSignature(signature, accountId);
    }

    @Override
    public boolean setSilentVibrateOnEmailNotification(final boolean silentVibrate, final long accountId) {
        return exchangeAccountPolicy.setSilentVibrateOnEmailNotification(silentVibrate, accountId);
    }

    @Override
    public boolean setSyncInterval(final int nInterval, final long accountId) {
        return exchangeAccountPolicy.setSyncInterval(nInterval, accountId);
    }

    @Override
    public boolean setSyncPeakTimings(final int peakStartTime, final int peakEndTime, final int peakDays,
                                      final long accountId) {
        // Start, end and day values are forwarded as raw ints; nothing is checked here, so their
        // encoding is whatever the platform accepts.
        return exchangeAccountPolicy.setSyncPeakTimings(peakStartTime, peakEndTime, peakDays, accountId);
    }

    @Override
    public boolean setSyncSchedules(final int offPeak, final int roamingSchedule, final int syncSchedule,
                                    final long accountId) {
        // Off-peak, roaming and regular schedule values go through in that order with no
        // validation.
        return exchangeAccountPolicy.setSyncSchedules(offPeak, roamingSchedule, syncSchedule, accountId);
    }

    @Override
    public long addNewAccount(String displayName, String emailAddress, String serverAddress, String serverLogin, int syncLookback, int syncInterval, boolean isDefault, String senderName, String protocolVersion, String signature, boolean emailNotificationVibrateAlways, boolean emailNotificationVibrateSilent, String serverPassword, boolean useSSL, boolean useTLS, boolean acceptAllCertificates, String serverDomain, String serverPathPrefix, int peakStartTime, int peakEndTime, int peakDays, int offPeak, int roamingSchedule, int offPeakDays, int retrivalSize, int periodCalendar, boolean isNotify, int syncContacts, int syncCalendar, byte[] certificateData, String certificatePassword) {
        // Widest form: the eighteen base values plus peak timings, schedules, offPeakDays,
        // retrivalSize, periodCalendar, the notify flag, contact and calendar sync values and a
        // client certificate, all forwarded by position to one platform call.
        return exchangeAccountPolicy.addNewAccount(displayName, emailAddress, serverAddress, serverLogin, syncLookback, syncInterval,
                isDefault, senderName, protocolVersion, signature,
                emailNotificationVibrateAlways, emailNotificationVibrateSilent, serverPassword, useSSL, useTLS,
                acceptAllCertificates, serverDomain, serverPathPrefix, peakStartTime, peakEndTime, peakDays, offPeak,
                roamingSchedule, offPeakDays, retrivalSize, periodCalendar, isNotify, syncContacts, syncCalendar,
                certificateData, certificatePassword);
    }
}
