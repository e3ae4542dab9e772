// Stand-in for the POP/IMAP account settings of LG's MDM SDK, which only LG devices carry; field names are the ones the agent sets.
package com.lge.mdm.config;

public class LGMDMPOPIMAPConfig {
    public String name;
    public int accountType;
    public String userEmail;
    public String POPIMAPuserName;
    public String POPIMAPpassword;
    public boolean POPIMAPpasswordAuthentication;
    public String POPIMAPserverAddress;
    public String POPIMAPserverPort;
    public boolean POPIMAPSSLRequired;
    public String SMTPuserName;
    public String SMTPPassword;
    public boolean SMTPpasswordAuthentication;
    public String SMTPServerAddress;
    public String SMTPServerPort;
    public boolean SMTPSSLRequired;
    public int maxMailsToShow;
    public int maxAttachmentSize;
    public int retrieveInterval;
    public int signedSMIMEAlgorithm;
    public int requireEncryptionSMIMEAlgorithm;
    public boolean requireEncryptedSMIMEMessages;
    public boolean requireSignedSMIMEMessages;
    public boolean allowSMIMESoftCerts;
    public boolean attachmentsEnabled;
}
