package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.email.EmailAccountEntry;
import app.util2.StringUtils;
import email.EmailType;
import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;

/**
 * An Exchange (or Gmail) account as the account stores load it from the "XEAS" section
 * (AndroidExchangeAccountFactory creates it), the Exchange counterpart of IxneRioAccount: it
 * travels in the EAS pending action's message, so it is Parcelable.
 * <p>
 * Each getter gives the value its same-named setter stored, except where the callers all read a
 * getter as another value: getSignature()/getSyncSchedule() are the login certificate's issuer
 * and serial (setUserCertIssuer/setCertSerial; the certificate lookups and hasLoginCertificate),
 * getSignatureText() the signature text (setSignature), getPayloadId2() the hash of the account's
 * settings (setExtraSetting), isScheduleEmpty() the simple sync flag (with it the store replaces
 * the peak schedule), isPolicyEnforced() the calendar sync flag, getAccountSyncDays() the peak
 * sync schedule (the retrieve interval, -1/-2 as the store maps them), getOffpeakSchedule() the
 * off-peak schedule, isSignatureEnabled() SSL, isAcceptAll() "accept all certificates",
 * isVibrateEnabled() "vibrate always".
 */
public class AndroidExchangeAccount extends EmailAccountEntry implements FullExchangeAccount, Parcelable {

    private String domain = "";
    private String server = "";
    private String user = "";
    private String password = "";
    private String emailAddress = "";
    private String displayName = "";
    private int emailSyncPeriod;
    private boolean syncInRoaming;
    private int offpeakSyncSchedule;
    private int peakSyncSchedule;
    private int peakStartTime;
    private int peakEndTime;
    private String peakDays = "";
    private boolean calendarSyncEnabled;
    private int calendarSyncPeriod;
    private boolean allowHtml;
    private int emailSize;
    private String userCertIssuer = "";
    private String certSerial = "";
    private boolean simpleSyncEnabled;
    private String extraId = "";
    private String extraSetting = "";
    private boolean acceptAllCertificates;
    private boolean defaultAccount;
    private boolean useSsl;
    private boolean useTls;
    private boolean vibrateAlways;
    private boolean vibrateWhenSilent;
    private int syncInterval;
    private String protocolVersion = "";
    private String senderName = "";
    private String serverPathPrefix = "";
    private String signature = "";
    private boolean allowForwarding;

    public AndroidExchangeAccount() {
        type = EmailType.EXCHANGE;
    }

    public static final Creator<AndroidExchangeAccount> CREATOR = new Creator<AndroidExchangeAccount>() {
        @Override
        public AndroidExchangeAccount createFromParcel(final Parcel parcel) {
            AndroidExchangeAccount account = new AndroidExchangeAccount();
            account.readFromParcel(parcel);
            return account;
        }

        @Override
        public AndroidExchangeAccount[] newArray(final int size) {
            return new AndroidExchangeAccount[size];
        }
    };

    /** Reads the fields in writeToParcel's order. */
    protected void readFromParcel(final Parcel parcel) {
        setId(parcel.readString());
        final String typeName = parcel.readString();
        type = typeName == null ? null : EmailType.valueOf(typeName);
        setPayloadId(parcel.readString());
        setPayloadTypeId(parcel.readInt());
        domain = parcel.readString();
        server = parcel.readString();
        user = parcel.readString();
        password = parcel.readString();
        emailAddress = parcel.readString();
        displayName = parcel.readString();
        emailSyncPeriod = parcel.readInt();
        syncInRoaming = parcel.readInt() != 0;
        offpeakSyncSchedule = parcel.readInt();
        peakSyncSchedule = parcel.readInt();
        peakStartTime = parcel.readInt();
        peakEndTime = parcel.readInt();
        peakDays = parcel.readString();
        calendarSyncEnabled = parcel.readInt() != 0;
        calendarSyncPeriod = parcel.readInt();
        allowHtml = parcel.readInt() != 0;
        emailSize = parcel.readInt();
        userCertIssuer = parcel.readString();
        certSerial = parcel.readString();
        simpleSyncEnabled = parcel.readInt() != 0;
        extraId = parcel.readString();
        extraSetting = parcel.readString();
        acceptAllCertificates = parcel.readInt() != 0;
        defaultAccount = parcel.readInt() != 0;
        useSsl = parcel.readInt() != 0;
        useTls = parcel.readInt() != 0;
        vibrateAlways = parcel.readInt() != 0;
        vibrateWhenSilent = parcel.readInt() != 0;
        syncInterval = parcel.readInt();
        protocolVersion = parcel.readString();
        senderName = parcel.readString();
        serverPathPrefix = parcel.readString();
        signature = parcel.readString();
        allowForwarding = parcel.readInt() != 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(getId());
        parcel.writeString(type == null ? null : type.name());
        parcel.writeString(getPayloadId());
        parcel.writeInt(getPayloadTypeId());
        parcel.writeString(domain);
        parcel.writeString(server);
        parcel.writeString(user);
        parcel.writeString(password);
        parcel.writeString(emailAddress);
        parcel.writeString(displayName);
        parcel.writeInt(emailSyncPeriod);
        parcel.writeInt(syncInRoaming ? 1 : 0);
        parcel.writeInt(offpeakSyncSchedule);
        parcel.writeInt(peakSyncSchedule);
        parcel.writeInt(peakStartTime);
        parcel.writeInt(peakEndTime);
        parcel.writeString(peakDays);
        parcel.writeInt(calendarSyncEnabled ? 1 : 0);
        parcel.writeInt(calendarSyncPeriod);
        parcel.writeInt(allowHtml ? 1 : 0);
        parcel.writeInt(emailSize);
        parcel.writeString(userCertIssuer);
        parcel.writeString(certSerial);
        parcel.writeInt(simpleSyncEnabled ? 1 : 0);
        parcel.writeString(extraId);
        parcel.writeString(extraSetting);
        parcel.writeInt(acceptAllCertificates ? 1 : 0);
        parcel.writeInt(defaultAccount ? 1 : 0);
        parcel.writeInt(useSsl ? 1 : 0);
        parcel.writeInt(useTls ? 1 : 0);
        parcel.writeInt(vibrateAlways ? 1 : 0);
        parcel.writeInt(vibrateWhenSilent ? 1 : 0);
        parcel.writeInt(syncInterval);
        parcel.writeString(protocolVersion);
        parcel.writeString(senderName);
        parcel.writeString(serverPathPrefix);
        parcel.writeString(signature);
        parcel.writeInt(allowForwarding ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** A copy with every field, through the account's own parcel form. */
    @Override
    public ExchangeAccount2 copy() {
        final Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** A server and an e-mail address are what an account can't be created without. */
    @Override
    public boolean isValid() {
        return !StringUtils.isNullOrEmpty(server) && !StringUtils.isNullOrEmpty(emailAddress);
    }

    /** The user has to give a password when none is stored and no login certificate replaces it. */
    @Override
    public boolean isPasswordRequired() {
        return StringUtils.isNullOrEmpty(password) && StringUtils.isNullOrEmpty(certSerial);
    }

    /** The peak days as day names ("Mo", "Tu", ...), read from the stored list (any separator). */
    @Override
    public Set<String> getPeakDays() {
        final Set<String> days = new LinkedHashSet<>();
        if (peakDays != null) {
            for (String day : peakDays.split("[^A-Za-z]+")) {
                if (!day.isEmpty()) {
                    days.add(day);
                }
            }
        }
        return Collections.unmodifiableSet(days);
    }

    @Override
    public boolean isPeakSyncEnabled() {
        return !simpleSyncEnabled;
    }

    @Override
    public String getPeakSyncSchedule() {
        return String.valueOf(peakSyncSchedule);
    }

    @Override
    public int getAccountSyncDays() {
        return peakSyncSchedule;
    }

    @Override
    public int getOffpeakSchedule() {
        return offpeakSyncSchedule;
    }

    @Override
    public boolean isScheduleEmpty() {
        return simpleSyncEnabled;
    }

    @Override
    public void setSimpleSyncEnabled(final boolean enableSimpleSync) {
        simpleSyncEnabled = enableSimpleSync;
    }

    @Override
    public String getSignature() {
        return userCertIssuer;
    }

    @Override
    public String getSyncSchedule() {
        return certSerial;
    }

    @Override
    public String getSignatureText() {
        return signature;
    }

    @Override
    public void setSignature(final String signature) {
        this.signature = signature;
    }

    @Override
    public String getPayloadId2() {
        return extraSetting;
    }

    @Override
    public void setExtraSetting(final String hash) {
        extraSetting = hash;
    }

    @Override
    public void setExtraId(final String id) {
        extraId = id;
    }

    @Override
    public boolean isPolicyEnforced() {
        return calendarSyncEnabled;
    }

    @Override
    public void setCalendarSyncEnabled(final boolean isEnabled) {
        calendarSyncEnabled = isEnabled;
    }

    @Override
    public boolean isSignatureEnabled() {
        return useSsl;
    }

    @Override
    public void setUseSsl(final boolean isUsingSsl) {
        useSsl = isUsingSsl;
    }

    @Override
    public boolean isAcceptAll() {
        return acceptAllCertificates;
    }

    @Override
    public boolean isVibrateEnabled() {
        return vibrateAlways;
    }

    @Override
    public void setVibrateAlways(final boolean vibrateAlways) {
        this.vibrateAlways = vibrateAlways;
    }

    @Override
    public void setUserCertIssuer(final String userCertIssuer) {
        this.userCertIssuer = userCertIssuer;
    }

    @Override
    public void setCertSerial(final String serial) {
        certSerial = serial;
    }

    @Override
    public int getSyncInterval() {
        return syncInterval;
    }

    @Override
    public void setSyncInterval(final int syncInterval) {
        this.syncInterval = syncInterval;
    }

    @Override
    public int getPeakEndTime() {
        return peakEndTime;
    }

    @Override
    public void setPeakEndTime(final int peakEndTime) {
        this.peakEndTime = peakEndTime;
    }

    @Override
    public int getPeakStartTime() {
        return peakStartTime;
    }

    @Override
    public void setPeakStartTime(final int peakStartTime) {
        this.peakStartTime = peakStartTime;
    }

    @Override
    public void setPeakDays(final String peakDays) {
        this.peakDays = peakDays;
    }

    @Override
    public void setPeakSyncSchedule(final int peakSyncSchedule) {
        this.peakSyncSchedule = peakSyncSchedule;
    }

    @Override
    public void setOffpeakSyncSchedule(final int offpeakSyncSchedule) {
        this.offpeakSyncSchedule = offpeakSyncSchedule;
    }

    @Override
    public boolean isSyncInRoaming() {
        return syncInRoaming;
    }

    @Override
    public void setSyncInRoaming(final boolean syncInRoaming) {
        this.syncInRoaming = syncInRoaming;
    }

    @Override
    public int getCalendarSyncPeriod() {
        return calendarSyncPeriod;
    }

    @Override
    public void setCalendarSyncPeriod(final int calendarSyncPeriod) {
        this.calendarSyncPeriod = calendarSyncPeriod;
    }

    @Override
    public void setAllowHtml(final boolean allow) {
        allowHtml = allow;
    }

    @Override
    public int getEmailSize() {
        return emailSize;
    }

    @Override
    public void setEmailSize(final int emailSize) {
        this.emailSize = emailSize;
    }

    @Override
    public int getEmailSyncPeriod() {
        return emailSyncPeriod;
    }

    @Override
    public void setEmailSyncPeriod(final int emailSyncPeriod) {
        this.emailSyncPeriod = emailSyncPeriod;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public void setDomain(final String domain) {
        this.domain = domain;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public void setEmailAddress(final String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(final String password) {
        this.password = password;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public void setServer(final String server) {
        this.server = server;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setUser(final String username) {
        user = username;
    }

    @Override
    public boolean isAcceptAllCertificates() {
        return acceptAllCertificates;
    }

    @Override
    public void setAcceptAllCertificates(final boolean acceptAllCertificates) {
        this.acceptAllCertificates = acceptAllCertificates;
    }

    @Override
    public boolean isDefaultAccount() {
        return defaultAccount;
    }

    @Override
    public void setDefaultAccount(final boolean isDefaultAccount) {
        defaultAccount = isDefaultAccount;
    }

    @Override
    public boolean isUseTls() {
        return useTls;
    }

    @Override
    public void setUseTls(final boolean isUsingTls) {
        useTls = isUsingTls;
    }

    @Override
    public boolean isAllowForwarding() {
        return allowForwarding;
    }

    @Override
    public void setAllowForwarding(final boolean isAllowForwarding) {
        allowForwarding = isAllowForwarding;
    }

    @Override
    public String getSenderName() {
        return senderName;
    }

    @Override
    public void setSenderName(final String senderName) {
        this.senderName = senderName;
    }

    @Override
    public String getServerPathPrefix() {
        return serverPathPrefix;
    }

    @Override
    public void setServerPathPrefix(final String serverPathPrefix) {
        this.serverPathPrefix = serverPathPrefix;
    }

    @Override
    public String getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public void setProtocolVersion(final String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    @Override
    public boolean isVibrateWhenSilent() {
        return vibrateWhenSilent;
    }

    @Override
    public void setVibrateWhenSilent(final boolean vibrateWhenSilent) {
        this.vibrateWhenSilent = vibrateWhenSilent;
    }
}
