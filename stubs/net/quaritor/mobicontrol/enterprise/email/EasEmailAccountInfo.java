// Stand-in for the enterprise plug-in's Exchange ActiveSync account record (the plug-in, a separate
// platform-signed app, creates the account from it): the fields the agent fills.
package net.quaritor.mobicontrol.enterprise.email;

public class EasEmailAccountInfo {
    public String displayName;
    public String accountType;
    public String emailAddress;
    public String senderName;
    public String signature;
    public String password;
    public int emailSyncPeriod;
    public int accountSyncDays;
    public boolean acceptAll;
    public boolean enabled;
    public boolean acceptAllCertificates;
    public int maxBodySize;
    public int syncInterval;
    public int securityMode;
    public boolean syncEnabled;
    public boolean policyEnforced;
    public String user;
    public String domain;
    public String server;
    public boolean sslRequired;
    public boolean vibrateWhenSilent;
    public String certificatePath;
}
