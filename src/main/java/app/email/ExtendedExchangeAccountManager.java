/*
 * Extends ExchangeAccountManager with calls the parent does not wrap: a thirty-one-argument
 * account creation, reading the device id, and setting data-sync flags, peak timings and sync
 * schedules for an existing account id. Each method forwards its arguments unchanged through the
 * inherited getPolicy and returns the policy's result.
 */
package app.email;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.knox.policy.ExchangeAccountPolicy;

public class ExtendedExchangeAccountManager extends ExchangeAccountManager {

    @Inject
    public ExtendedExchangeAccountManager(ExchangeAccountPolicy exchangeAccountPolicy) {
        super(exchangeAccountPolicy);
    }
    //CHECKSTYLE:OFF
    public long addAccount(String accountName, String emailAddress, String userName, String password, int syncInterval,
                           int dataSyncInterval, boolean sslEnabled, String incomingServer, String outgoingServer, String domain,
                           boolean acceptCertificates, boolean alwaysVibrate, String signature, boolean silentVibrate,
                           boolean incomingSSL, boolean outgoingSSL, String incomingPathPrefix, String outgoingPathPrefix, int incomingPort,
                           int outgoingPort, int peakDaysSync, int offPeakDaysSync, int peakStartTime, int peakEndTime,
                           int peakInterval, int attachmentMaxSize, boolean enableSync, int nameSpace, int certificateType,
                           byte[] p12, String password1) {
        // Arguments go through in declared order, with the byte array and password1 handed over as
        // they are, and the new account id comes back as the policy returns it.
        return getPolicy().addNewAccount(accountName, emailAddress, userName, password, syncInterval, dataSyncInterval, sslEnabled, incomingServer,
                outgoingServer, domain, acceptCertificates, alwaysVibrate, signature, silentVibrate, incomingSSL,outgoingSSL,
                incomingPathPrefix,	outgoingPathPrefix,incomingPort, outgoingPort,peakDaysSync,offPeakDaysSync, peakStartTime,peakEndTime,
                peakInterval, attachmentMaxSize, enableSync,nameSpace,certificateType,p12, password1);
    }
    //CHECKSTYLE:ON
    public String getDeviceId2() {
        // Catches nothing, so any exception from the policy reaches the caller, unlike
        // ExchangeIdProvider.getExchangeId, which turns a SecurityException into an empty string.
        return getPolicy().getDeviceId();
    }

    public boolean setDataSyncs2(boolean isCalendarSyncEnabled, boolean isEmailSyncEnabled, boolean isContactsSyncEnabled, boolean isTasksSyncEnabled, long identifier) {
        // The four flags go to the policy in the order calendar, email, contacts, tasks, followed
        // by the account identifier; the boolean result is the policy's.
        return getPolicy().setDataSyncs(isCalendarSyncEnabled,isEmailSyncEnabled,isContactsSyncEnabled,isTasksSyncEnabled,identifier);
    }

    public boolean setSyncPeakTimings2(int peakStartTime, int peakEndTime, int peakIntervalInMinutes, long identifier) {
        // Start, end and interval values pass through as given; no range check is done here.
        return getPolicy().setSyncPeakTimings(peakStartTime,peakEndTime,peakIntervalInMinutes,identifier);
    }

    public boolean setSyncSchedules2(int daysSync, int offPeakIntervalInMinutes, int attachmentMaxSize, long identifier) {
        // The day count, off-peak interval and attachment size pass through unchanged, with the
        // account identifier last.
        return getPolicy().setSyncSchedules(daysSync,offPeakIntervalInMinutes,attachmentMaxSize,identifier);
    }


}
