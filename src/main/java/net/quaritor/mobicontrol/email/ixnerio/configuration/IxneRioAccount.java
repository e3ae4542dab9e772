/*
 * Holds one POP3/IMAP account's settings (incoming and outgoing server, credentials, security
 * flags, sync and display options) and carries them across process boundaries as an Android
 * Parcelable. writeToParcel and readFromParcel walk the fields in one fixed order, with the
 * inherited id and type first and the payload id last, so the two methods must always be changed
 * together. toString gives a multi-line dump for logs in which both passwords are replaced by a
 * mask. IxneRioAccountManager reads the getters to build the device config and the id mapping, and
 * uses the address as the native account id.
 */
package net.quaritor.mobicontrol.email.ixnerio.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import app.email.EmailAccountEntry;

import email.EmailType;

import emailconfig.EmailAccount2;

/**
 * The POP3/IMAP email configuration entry
 */
public class IxneRioAccount extends EmailAccountEntry implements Parcelable, EmailAccount2 {

    /**
     * allowForwarding, inPrefix, outPrefix, cacAuth, signature, emailNotification and defaultFlag
     * are parcelled and printed, but IxneRioAccountManager.buildLgConfig does not copy them into
     * the device config.
     */
    private boolean allowForwarding;
    private String inPrefix;
    /**
     * Like inAuthType, this is compared with 1 when the manager builds the config: 1 turns
     * password authentication on, and 0 or any other value turns it off.
     */
    private int outAuthType;
    private boolean outAcceptAllCert;
    private String outHost;
    private int outPort;
    private String outUser;
    private String outPassword;
    /**
     * The manager ORs the SSL and TLS flags into one SSL-required flag, so either one being true
     * gives the same device setting.
     */
    private boolean outUseSsl;
    private boolean outUseTls;
    private String outPrefix;
    private boolean cacAuth;

    /**
     * Passed unchanged as the device config's retrieve interval.
     */
    private int syncInterval;
    private int emailNotification;
    private String signature;
    private boolean defaultFlag;
    /**
     * Also used as the account's native id, account id, display name and user email.
     */
    private String address;
    private int inAuthType;
    private boolean inAcceptAllCert;
    private String inHost;
    /**
     * Ports are stored as ints and turned into decimal strings when the device config is built,
     * e.g. 993 becomes "993".
     */
    private int inPort;
    private String inUser;
    private String inPassword;
    private boolean inUseSsl;
    private boolean inUseTls;


    @Override
    public String toString() {
        // Both passwords go through maskSecret, so a log shows only whether a password was set.
        // Every other field, the user names included, is printed as it is.
        return "EmailAccountSettings {" + "\n\t id=" + getId() +
                "\n\t type=" + type +
                "\n\t syncInterval=" + syncInterval +
                "\n\t emailNotification=" + emailNotification +
                "\n\t signature=" + signature +
                "\n\t isDefaultFlag=" + defaultFlag +
                "\n\t address=" + address +
                "\n\t inAuthType=" + inAuthType +
                "\n\t inAcceptAllCert=" + inAcceptAllCert +
                "\n\t inHost=" + inHost +
                "\n\t inPort=" + inPort +
                "\n\t inUser=" + inUser +
                "\n\t inPassword=" + maskSecret(inPassword) +
                "\n\t inUseSSL=" + inUseSsl +
                "\n\t inUseTLS=" + inUseTls +
                "\n\t inPrefix=" + inPrefix +
                "\n\t outAuthType=" + outAuthType +
                "\n\t outAcceptAllCert=" + outAcceptAllCert +
                "\n\t outHost=" + outHost +
                "\n\t outPort=" + outPort +
                "\n\t outUser=" + outUser +
                "\n\t outPassword=" + maskSecret(outPassword) +
                "\n\t outUseSSL=" + outUseSsl +
                "\n\t outUseTLS=" + outUseTls +
                "\n\t outPrefix=" + outPrefix +
                "\n\t cacAuth=" + cacAuth +
                "\n\t allowForwarding=" + allowForwarding +
                "\n}\n";
    }

    /**
     * Returns "<empty>" for null or "" and a single "*" otherwise, so the length is not revealed:
     * "secret123" prints as "*".
     */
    private static String maskSecret(String secret) {
        return (secret == null || secret.isEmpty()) ? "<empty>" : "*";
    }

    /**
     * Used by fromParcel. All fields keep Java defaults (null, 0, false) until a setter or
     * readFromParcel fills them.
     */
    public IxneRioAccount() {
    }

    /**
     * Android finds this public static field by its name when unparcelling, so it must stay named
     * CREATOR. createFromParcel delegates to fromParcel.
     */
    public static final Creator<IxneRioAccount> CREATOR =
            new Creator<IxneRioAccount>() {
                @Override
                public IxneRioAccount createFromParcel(final Parcel parcel) {
                    return fromParcel(parcel);
                }

                @Override
                public IxneRioAccount[] newArray(final int size) {
                    return new IxneRioAccount[size];
                }
            };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Builds a fresh instance and fills it from the parcel's current read position. The parcel
     * must have been written by writeToParcel using the same field order.
     */
    public static IxneRioAccount fromParcel(Parcel parcel) {
        IxneRioAccount account = new IxneRioAccount();
        account.readFromParcel(parcel);
        return account;
    }

    protected void readFromParcel(Parcel parcel) {
        // Each read must match the write at the same position in writeToParcel. One field read out
        // of order shifts every later value, e.g. a string is read where an int was written.
        this.setId(parcel.readString());
        // The type travels as its int code and is turned back with EmailType.fromInt.
        this.type = EmailType.fromInt(parcel.readInt());
        this.syncInterval = parcel.readInt();
        this.emailNotification = parcel.readInt();
        this.signature = parcel.readString();
        // Booleans are read as ints where only 1 means true, matching the 1 or 0 written by
        // writeToParcel.
        this.defaultFlag = parcel.readInt() == 1;
        this.address = parcel.readString();
        this.inAuthType = parcel.readInt();
        this.inAcceptAllCert = parcel.readInt() == 1;
        this.inHost = parcel.readString();
        this.inPort = parcel.readInt();
        this.inUser = parcel.readString();
        this.inPassword = parcel.readString();
        this.inUseSsl = parcel.readInt() == 1;
        this.inUseTls = parcel.readInt() == 1;
        this.inPrefix = parcel.readString();
        this.outAuthType = parcel.readInt();
        this.outAcceptAllCert = parcel.readInt() == 1;
        this.outHost = parcel.readString();
        this.outPort = parcel.readInt();
        this.outUser = parcel.readString();
        this.outPassword = parcel.readString();
        this.outUseSsl = parcel.readInt() == 1;
        this.outUseTls = parcel.readInt() == 1;
        this.outPrefix = parcel.readString();
        this.allowForwarding = parcel.readInt() == 1;
        // placeholder string, written empty and ignored on read
        parcel.readString();
        this.cacAuth = parcel.readInt() == 1;
        // The payload id is the last value. Any field added to the format must go in the same
        // place in both methods.
        this.setPayloadId(parcel.readString());
    }

    /**
     * The address also serves as the account id and native id in IxneRioAccountManager.
     */
    public void setAddress(String addr) {
        this.address = addr;
    }

    public void setCacAuth(boolean isCacAuth) {
        this.cacAuth = isCacAuth;
    }

    public void setEmailNotification(int notifFlag) {
        this.emailNotification = notifFlag;
    }

    public void setAllowForwarding(boolean allowFwd) {
        this.allowForwarding = allowFwd;
    }

    public void setInAcceptAllCert(boolean allowAll) {
        this.inAcceptAllCert = allowAll;
    }

    public void setInAuthType(int inAuth) {
        this.inAuthType = inAuth;
    }

    public void setInHost(String inHost) {
        this.inHost = inHost;

    }

    public void setInPassword(String inPassword) {
        this.inPassword = inPassword;
    }

    public void setInPort(int inPort) {
        this.inPort = inPort;
    }

    public void setInPrefix(String inPrefix) {
        this.inPrefix = inPrefix;
    }

    public void setInUseSsl(boolean inUseSsl) {
        this.inUseSsl = inUseSsl;
    }

    public void setInUseTls(boolean inUseTls) {
        this.inUseTls = inUseTls;
    }

    public void setInUser(String inUser) {
        this.inUser = inUser;
    }

    public void setDefaultFlag(boolean isDefault) {
        this.defaultFlag = isDefault;
    }

    public void setOutAcceptAllCert(boolean outAcceptAllCert) {
        this.outAcceptAllCert = outAcceptAllCert;
    }

    public void setOutAuthType(int outAuthType) {
        this.outAuthType = outAuthType;
    }

    public void setOutHost(String outHost) {
        this.outHost = outHost;
    }

    public void setSyncInterval(int syncInterval) {
        this.syncInterval = syncInterval;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setOutPassword(String outPassword) {
        this.outPassword = outPassword;
    }

    public void setOutPort(int outPort) {
        this.outPort = outPort;
    }

    public void setOutPrefix(String outPrefix) {
        this.outPrefix = outPrefix;
    }

    public void setOutUseSsl(boolean outUseSsl) {
        this.outUseSsl = outUseSsl;
    }

    public void setOutUseTls(boolean outUseTls) {
        this.outUseTls = outUseTls;
    }

    public void setOutUser(String outUser) {
        this.outUser = outUser;
    }

    public int getEmailNotification() {
        return this.emailNotification;
    }

    /**
     * The manager returns this value as the native id from validateAccount and as the account id
     * from buildAccountId.
     */
    @Override
    public String getAddress() {
        return this.address;
    }

    public boolean isDefaultFlag() {
        return this.defaultFlag;
    }

    public int getInAuthType() {
        return this.inAuthType;
    }

    public boolean isAllowForwarding() {
        return this.allowForwarding;
    }

    public String getInHost() {
        return this.inHost;
    }

    public String getInPassword() {
        return this.inPassword;
    }

    public int getInPort() {
        return this.inPort;
    }

    public String getInPrefix() {
        return this.inPrefix;
    }

    public String getInUser() {
        return this.inUser;
    }

    public int getOutAuthType() {
        return this.outAuthType;
    }

    public boolean isOutAcceptAllCert() {
        return this.outAcceptAllCert;
    }

    public String getOutHost() {
        return this.outHost;
    }

    public int getOutPort() {
        return this.outPort;
    }

    public boolean isOutUseSsl() {
        return this.outUseSsl;
    }

    public boolean isOutUseTls() {
        return this.outUseTls;
    }

    public String getOutUser() {
        return this.outUser;
    }

    public String getOutPassword() {
        return this.outPassword;
    }

    public boolean isInAcceptAllCert() {
        return inAcceptAllCert;
    }

    public boolean isInUseSsl() {
        return inUseSsl;
    }

    public boolean isInUseTls() {
        return inUseTls;
    }

    public boolean isCacAuth() {
        return cacAuth;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    public String getOutPrefix() {
        return outPrefix;
    }


    /**
     * Writes the fields in the order readFromParcel expects. type must be set, since its code is
     * taken with getCode.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.getId());
        parcel.writeInt(this.type.getCode());
        parcel.writeInt(this.syncInterval);
        parcel.writeInt(this.emailNotification);
        parcel.writeString(this.signature);
        // true is written as 1 and false as 0.
        parcel.writeInt(this.defaultFlag ? 1 : 0);
        parcel.writeString(this.address);
        parcel.writeInt(this.inAuthType);
        parcel.writeInt(this.inAcceptAllCert ? 1 : 0);
        parcel.writeString(this.inHost);
        parcel.writeInt(this.inPort);
        parcel.writeString(this.inUser);
        parcel.writeString(this.inPassword);
        parcel.writeInt(this.inUseSsl ? 1 : 0);
        parcel.writeInt(this.inUseTls ? 1 : 0);
        parcel.writeString(this.inPrefix);
        parcel.writeInt(this.outAuthType);
        parcel.writeInt(this.outAcceptAllCert ? 1 : 0);
        parcel.writeString(this.outHost);
        parcel.writeInt(this.outPort);
        parcel.writeString(this.outUser);
        parcel.writeString(this.outPassword);
        parcel.writeInt(this.outUseSsl ? 1 : 0);
        parcel.writeInt(this.outUseTls ? 1 : 0);
        parcel.writeString(this.outPrefix);
        parcel.writeInt(this.allowForwarding ? 1 : 0);
        // Fills the slot that readFromParcel reads and discards, which keeps cacAuth and the
        // payload id at the positions the reader expects.
        parcel.writeString("");
        parcel.writeInt(this.cacAuth ? 1 : 0);
        parcel.writeString(this.getPayloadId());
    }
}
