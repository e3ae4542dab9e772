// Stand-in for the Exchange account settings of LG's MDM SDK, which only LG devices carry; field names are the ones the agent sets.
package com.lge.mdm.config;

public class LGMDMEXCHANGEConfig {
    public String name;
    public String userName;
    public String userEmail;
    public String password;
    public String domain;
    public String serverAddress;
    public boolean SSLRequired;
    public boolean EmailSyncronization;
    public boolean ContactsSyncronization;
    public boolean CalendarSyncronization;
    public boolean TasksSyncronization;
    public boolean allowHTMLEmail;
    public boolean attachmentsEnabled;
    public int IdentityCertificateId;
    public int maxAttachmentSize;
    public int maxCalenderAgeFilter;
    public int maxEmailAgeFilter;
    public int maxEmailBodyTruncationSize;
    public int maxEmailHTMLBodyTruncationSize;
    public int retrieveInterval;
    public int signedSMIMEAlgorithm;
    public int requireEncryptionSMIMEAlgorithm;
    public int allowSMIMEEncryptionAlgorithmNegotiation;
    public boolean requireEncryptedSMIMEMessages;
    public boolean allowSMIMESoftCerts;
}
