// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.accounts;

public class ExchangeAccount {
    final String emailAddress;
    final String serverAddress;
    final String serverLogin;
    final String serverPassword;
    final String serverDomain;
    public String displayName;
    public int syncLookback;
    public int syncInterval;
    public boolean isDefault;
    public String senderName;
    public String protocolVersion;
    public String signature;
    public boolean emailNotificationVibrateAlways;
    public boolean useSSL;
    public boolean acceptAllCertificates;
    public String serverPathPrefix;
    public int peakStartTime;
    public int peakEndTime;
    public int peakDays;
    public int offPeak;
    public int roamingSchedule;
    public int retrivalSize;
    public int periodCalendar;
    public boolean isNotify;
    public int syncContacts;
    public int syncCalendar;
    public byte[] certificateData;
    public String certificatePassword;

    public ExchangeAccount(String emailAddress, String serverAddress, String serverLogin, String serverPassword, String serverDomain) {
        this.emailAddress = emailAddress;
        this.serverAddress = serverAddress;
        this.serverLogin = serverLogin;
        this.serverPassword = serverPassword;
        this.serverDomain = serverDomain;
    }
}
