package net.quaritor.mobicontrol.common.configuration.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import wifi.android.AndroidWifiSettingsBuilder;

import wifi.NetworkSettingsBuilder;
import wifi.Phase2AuthType;
import wifi.ProxyMode;
import wifi.WifiSecurityMode;
import wifi.WifiSecurityType;
import wifi.WifiSettings2;

public final class AndroidWifiSettings extends WifiSettings2 implements Parcelable {

    /**
     * Typed to WifiSettings2, so unparcelling returns whatever the builder produces rather than
     * this class.
     */
    public static final Parcelable.Creator<WifiSettings2> CREATOR = new Parcelable.Creator<WifiSettings2>() {
        @Override
        public WifiSettings2 createFromParcel(final Parcel in) {
            return AndroidWifiSettings.fromParcel(in);
        }

        @Override
        public WifiSettings2[] newArray(final int size) {
            return new WifiSettings2[size];
        }
    };

    public AndroidWifiSettings(final String ssid, final String configurationVersionId, final WifiSecurityType wifiSecurity,
                               final String password, final String user, final String caCertificate, final String caCertificateSecondary,
                               final ProxyMode proxyMode, final String proxyAddress, final String proxyPort, final String pacUrl, final String exclusionList,
                               final boolean networkHidden, final boolean autoConnect,
                               final Phase2AuthType phase2Auth,
                               final WifiSecurityMode eapMethod,
                               final String anonymousIdentity,
                               final String clientCertificate, final String clientCertificateKey,
                               final String domainSuffixMatch, final int disableMacRandomization, final int priority, final String profileAssignmentTime, final String secondaryCaCerts) {
        // All values pass straight to WifiSettings2 unchanged.
        super(ssid,  configurationVersionId,  wifiSecurity,
                 password,  user, caCertificate,  caCertificateSecondary,
                 proxyMode,  proxyAddress,  proxyPort,  pacUrl,  exclusionList,
                 networkHidden,  autoConnect, phase2Auth, eapMethod, anonymousIdentity, clientCertificate, clientCertificateKey,
                 domainSuffixMatch,  disableMacRandomization,  priority,  profileAssignmentTime, secondaryCaCerts);
    }

    static WifiSettings2 fromParcel(final Parcel in) {
        return readSettings(in);
    }

    /**
     * The read order must match writeToParcel field for field; reordering, adding or removing a
     * read on one side without the other shifts every later value.
     */
    private static WifiSettings2 readSettings(final Parcel in) {
        final NetworkSettingsBuilder builder = new AndroidWifiSettingsBuilder();
        builder.withSsid(in.readString());

        // The security type, EAP method and proxy mode are stored as their int modes and mapped
        // back here.
        WifiSecurityType wifiSecurity = WifiSecurityType.byMode(in.readInt());
        builder.withWifiSecurity(wifiSecurity);

        WifiSecurityMode eapMethod = WifiSecurityMode.fromMode(in.readInt());
        builder.withEapMethod(eapMethod);

        int phase2value = in.readInt();
        // A stored OTHER_NONE_CODE is read as NONE, and a code that byCode cannot resolve also
        // falls back to NONE.
        Phase2AuthType phase2auth = Phase2AuthType.byCode(phase2value == Phase2AuthType.OTHER_NONE_CODE ? Phase2AuthType.NONE.getCode() : phase2value);
        builder.withPhase2Auth(phase2auth == null ? Phase2AuthType.NONE : phase2auth);

        builder.withUsername(in.readString());
        builder.withPassword(in.readString());
        builder.withDisplayName(in.readString());

        // Each optional string is preceded by an int flag: 1 means a string follows, any other
        // value means none was written and nothing more is read.
        if (in.readInt() == 1) {
            builder.withAnonIdentity(in.readString());
        } else {
            // An absent anonymous identity becomes an empty string, while the absent optional
            // values below become null.
            builder.withAnonIdentity("");
        }
        if (in.readInt() == 1) {
            builder.withUserCertIssuer(in.readString());
        } else {
            builder.withUserCertIssuer(null);
        }
        if (in.readInt() == 1) {
            builder.withUserCertSerial(in.readString());
        } else {
            builder.withUserCertSerial(null);
        }
        if (in.readInt() == 1) {
            builder.withCaCertIssuer(in.readString());
        } else {
            builder.withCaCertIssuer(null);
        }
        if (in.readInt() == 1) {
            builder.withCaCertSerial(in.readString());
        } else {
            builder.withCaCertSerial(null);
        }

        builder.withProxyMode(ProxyMode.fromMode(in.readInt()));
        builder.withProxyHost(in.readString());
        builder.withProxyPort(in.readString());
        builder.withProxyPacUrl(in.readString());
        builder.withProxyExcludeList(in.readString());
        builder.withDomainSuffixMatch(in.readString());
        // Written and read as raw ints with no range check.
        builder.withDisableMacRandomization(in.readInt());
        builder.withPriority(in.readInt());
        builder.withProfileAssignmentTime(in.readString());
        builder.withSecondaryCaCerts(in.readString());
        return builder.build();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(getSsid());
        // getWifiSecurity, getEapMethod, getPhase2Auth and getProxyMode must not return null, or
        // writing fails here.
        parcel.writeInt(getWifiSecurity().getMode());
        parcel.writeInt(getEapMethod().getMode());
        parcel.writeInt(getPhase2Auth().getCode());

        parcel.writeString(getUser());
        parcel.writeString(getPassword());
        parcel.writeString(getConfigurationVersionId());

        if (getAnonymousIdentity() == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(getAnonymousIdentity());
        }

        if (getUserCertName() == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(getUserCertName());
        }

        if (getUserCertKey() == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(getUserCertKey());
        }

        if (getConsignorCaCertName() == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(getConsignorCaCertName());
        }

        if (getCorporateCaCertName() == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(getCorporateCaCertName());
        }

        parcel.writeInt(getProxyMode().getMode());
        parcel.writeString(getProxyAddress());
        parcel.writeString(getProxyPort());
        parcel.writeString(getProxyPacURL());
        parcel.writeString(getProxyExcludeList());
        parcel.writeString(getDomainSuffixMatch());
        parcel.writeInt(getDisableMacRandomization());
        parcel.writeInt(getPriority());
        parcel.writeString(getProfileAssignmentTime());
        parcel.writeString(getSecondaryCaCertName());

    }

}
