// Stand-in for the enterprise plug-in's POP/IMAP account record (the plug-in, a separate
// platform-signed app, creates the account from it): the fields the agent fills.
package net.quaritor.mobicontrol.enterprise.email;

public class IxneRioEmailAccountInfo {
    public String emailAddress;
    public String emailAppPackage;
    public String accountName;
    public String incomingUserName;
    public String signature;
    public String incomingPassword;
    public String incomingProtocol;
    public String incomingServerAddress;
    public int incomingServerPort;
    public boolean incomingUseSecureConnection;
    public String outgoingProtocol;
    public String outgoingServerAddress;
    public int outgoingServerPort;
    public boolean outgoingUseSecureConnection;
    public boolean useOutgoingAuthentication;
    public String outgoingUserName;
    public String outgoingPassword;
    public int downloadBufferSize;
    public int maxAttachmentSize;
    public int backgroundSyncInterval;
    public int syncInterval;
    public boolean isDefault;
    public boolean useSignature;
    public boolean useDeletePolicy;
    public int newEmailNotification;
}
