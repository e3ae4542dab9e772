/*
 * Account contract that AbstractAccountStore.loadAccount fills through its setters and that
 * getAccounts returns. Several getters return a different shape from their setter: peak days are
 * set as text but read as a set, and the peak schedule is set as an int but read as text.
 * isScheduleEmpty decides whether the loader replaces the peak window with its defaults.
 * setExtraId and setExtraSetting receive the extra id and the index hash.
 */
package email.exchange;

import java.util.Set;

import app.email.EmailAccount2;

import email.EmailType;

public interface ExchangeAccount2 extends EmailAccount2 {

    int getSyncInterval();

    void setSimpleSyncEnabled(boolean enableSimpleSync);

    int getPeakEndTime();

    ExchangeAccount2 copy();

    int getPeakStartTime();

    String getPayloadId2();

    void setPeakStartTime(int peakStartTime);

    Set<String> getPeakDays();

    boolean isSyncInRoaming();

    void setSyncInRoaming(boolean syncInRoaming);

    void setCalendarSyncEnabled(boolean isEnabled);

    int getCalendarSyncPeriod();

    void setAllowHtml(boolean allow);

    void setOffpeakSyncSchedule(int offpeakSyncSchedule);

    boolean isPeakSyncEnabled();

    void setUserCertIssuer(String userCertIssuer);

    void setDisplayName(String displayName);

    void setServer(String server);

    boolean isValid();

    boolean isPasswordRequired();

    String getPeakSyncSchedule();

    String getDisplayName();

    String getDomain();

    String getEmailAddress();

    String getPassword();

    String getServer();

    @Override
    EmailType getType();

    String getUser();

    void setPeakEndTime(int peakEndTime);

    void setPeakSyncSchedule(int peakSyncSchedule);

    String getSignature();

    int getOffpeakSchedule();

    void setEmailSize(int emailSize);

    int getEmailSyncPeriod();

    void setExtraId(String id);

    void setUser(String username);

    void setEmailSyncPeriod(int emailSyncPeriod);

    void setCalendarSyncPeriod(int calendarSyncPeriod);

    boolean isScheduleEmpty();

    int getEmailSize();

    void setEmailAddress(String emailAddress);

    void setPeakDays(String peakDays);

    String getSyncSchedule();

    boolean isAcceptAllCertificates();

    void setDomain(String domain);

    void setPassword(String password);

    boolean isPolicyEnforced();

    void setExtraSetting(String hash);

    void setCertSerial(String serial);
}
