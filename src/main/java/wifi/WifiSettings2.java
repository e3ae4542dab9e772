/*
 * Immutable bundle of one Wi-Fi profile's settings: SSID, security and EAP options, certificates,
 * proxy configuration and joining behaviour. The full constructor null-checks the required
 * references and stores every value as given. A second constructor replaces each argument whose
 * mask bit is set with a default, and the no-argument constructor calls it with every bit set.
 * equals and hashCode cover every field except autoJoin and hiddenNetwork, and toString never
 * prints the password.
 */
package wifi;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class WifiSettings2 {
    /**
     * The constructor null-checks this field, so hashCode calls its hashCode() without a guard.
     * The same applies to configurationVersionId, wifiSecurity, user, proxyMode, the four proxy
     * strings, phase2Auth and eapMethod.
     */
    private final String ssid;
    private final String configurationVersionId;
    private final WifiSecurityType wifiSecurity;
    private final String user;
    /**
     * May be null, since the constructor doesn't check it; equals and hashCode treat null as a
     * value of its own.
     */
    private final String password;
    /**
     * Both CA names are nullable, and hasCaCertificate needs both of them set.
     */
    private final String consignorCaCertName;
    private final String corporateCaCertName;
    private final ProxyMode proxyMode;
    private final String proxyAddress;
    /**
     * Held as a string; nothing here parses it or checks its range.
     */
    private final String proxyPort;
    private final String proxyPacURL;
    private final String proxyExcludeList;
    /**
     * Defaults to true when its mask bit is set. It and hiddenNetwork are left out of equals and
     * hashCode.
     */
    private final boolean autoJoin;
    private final boolean hiddenNetwork;
    private final Phase2AuthType phase2Auth;
    private final WifiSecurityMode eapMethod;
    private final String userCertName;
    private final String userCertKey;
    private final String anonymousIdentity;
    private final String domainSuffixMatch;
    /**
     * A plain int that defaults to 0; no range is enforced here.
     */
    private final int disableMacRandomization;
    /**
     * Defaults to 0 and is compared and hashed as an int.
     */
    private final int priority;
    /**
     * Nullable and kept as given, without parsing.
     */
    private final String profileAssignmentTime;
    private final String secondaryCaCertName;

    public final String getUser() {
        return this.user;
    }

    /**
     * Returns 0 for every instance, whatever its fields hold.
     */
    public final int describeContents() {
        return 0;
    }

    public final WifiSecurityMode getEapMethod() {
        return this.eapMethod;
    }

    public final String getSecondaryCaCertName() {
        return this.secondaryCaCertName;
    }

    public final String getConsignorCaCertName() {
        return this.consignorCaCertName;
    }

    public final boolean hasUserCertificate() {
        // Needs both the certificate name and the key, so a name without a key counts as no user
        // certificate.
        return this.userCertName != null && this.userCertKey != null;
    }

    public final String getProxyPort() {
        // Never null after construction; it is "" in a no-argument instance.
        return this.proxyPort;
    }

    public final String getCorporateCaCertName() {
        return this.corporateCaCertName;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getProxyPacURL() {
        return this.proxyPacURL;
    }

    public final String getAnonymousIdentity() {
        // May be null, and is null in a no-argument instance.
        return this.anonymousIdentity;
    }

    public final String getPassword() {
        // May be null. toString hides it, but equals and hashCode include it.
        return this.password;
    }

    public final boolean isHiddenNetwork() {
        return this.hiddenNetwork;
    }

    public final WifiSecurityType getWifiSecurity() {
        // Never null after construction; it is NONE when its mask bit is set.
        return this.wifiSecurity;
    }

    public final String getProfileAssignmentTime() {
        return this.profileAssignmentTime;
    }

    public final String getProxyExcludeList() {
        return this.proxyExcludeList;
    }

    public final Phase2AuthType getPhase2Auth() {
        // Never null after construction; it is NONE when its mask bit is set.
        return this.phase2Auth;
    }

    public final boolean isAutoJoin() {
        // Is true in a no-argument instance, because the mask default overrides the false passed
        // in.
        return this.autoJoin;
    }

    public final String getProxyAddress() {
        return this.proxyAddress;
    }

    public final String getConfigurationVersionId() {
        return this.configurationVersionId;
    }

    public final String getDomainSuffixMatch() {
        return this.domainSuffixMatch;
    }

    public final int getDisableMacRandomization() {
        return this.disableMacRandomization;
    }

    public final boolean hasSecondaryCaCert() {
        // Checks only the name, unlike the paired checks for user and CA certificates.
        return this.secondaryCaCertName != null;
    }

    public final ProxyMode getProxyMode() {
        return this.proxyMode;
    }

    public final String getUserCertKey() {
        // May be null; hasUserCertificate checks it together with the name.
        return this.userCertKey;
    }

    public final String getUserCertName() {
        return this.userCertName;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final boolean hasCaCertificate() {
        // Both CA names must be non-null, so with only consignorCaCertName set this returns false.
        return this.consignorCaCertName != null && this.corporateCaCertName != null;
    }

    @Override
    public String toString() {
        // Copies the fields into locals and then concatenates them; the password always appears as
        // ****, even when it is null.
        String ssid = this.ssid;
        WifiSecurityType wifiSecurity = this.wifiSecurity;
        WifiSecurityMode eapMethod = this.eapMethod;
        Phase2AuthType phase2Auth = this.phase2Auth;
        String user = this.user;
        String configurationVersionId = this.configurationVersionId;
        String anonymousIdentity = this.anonymousIdentity;
        String userCertName = this.userCertName;
        String userCertKey = this.userCertKey;
        String consignorCaCertName = this.consignorCaCertName;
        String corporateCaCertName = this.corporateCaCertName;
        ProxyMode proxyMode = this.proxyMode;
        String proxyAddress = this.proxyAddress;
        String proxyPort = this.proxyPort;
        String proxyPacURL = this.proxyPacURL;
        String proxyExcludeList = this.proxyExcludeList;
        String domainSuffixMatch = this.domainSuffixMatch;
        int disableMacRandomization = this.disableMacRandomization;
        int priority = this.priority;
        String profileAssignmentTime = this.profileAssignmentTime;
        String secondaryCaCertName = this.secondaryCaCertName;
        return "WifiSettings{ssid='" + ssid + "', wifiSecurity=" + wifiSecurity + ", eapMethod=" + eapMethod + ", phase2Auth=" + phase2Auth
                + ", user='" + user + "', password='****', configurationVersionId='" + configurationVersionId
                + "', anonymousIdentity='" + anonymousIdentity + "', user certificate = [" + userCertName + "," + userCertKey
                + "], ca certificate = [" + consignorCaCertName + "," + corporateCaCertName + "], proxyMode='" + proxyMode + "', proxyAddress='" + proxyAddress
                + "', proxyPort='" + proxyPort + "', proxyPacURL='" + proxyPacURL + "', proxyExcludeList='" + proxyExcludeList + "', domainSuffixMatch='"
                + domainSuffixMatch + "', disableMacRandomization='" + disableMacRandomization + "', priority='" + priority + "', profileAssignmentTime='"
                + profileAssignmentTime + "', secondaryCaCerts'" + secondaryCaCertName + "'}";
    }

    @Override
    public int hashCode() {
        // Starts from ssid and folds in each field with multiplier 31. Nullable fields add 0 when
        // null, and autoJoin and hiddenNetwork are skipped so the result stays consistent with
        // equals.
        int result = this.ssid.hashCode();
        result = result * 31 + this.wifiSecurity.hashCode();
        result = result * 31 + this.eapMethod.hashCode();
        result = result * 31 + this.phase2Auth.hashCode();
        result = result * 31 + this.user.hashCode();
        result = result * 31 + (this.password == null ? 0 : this.password.hashCode());
        result = result * 31 + this.configurationVersionId.hashCode();
        result = result * 31 + (this.anonymousIdentity == null ? 0 : this.anonymousIdentity.hashCode());
        result = result * 31 + (this.userCertName == null ? 0 : this.userCertName.hashCode());
        result = result * 31 + (this.userCertKey == null ? 0 : this.userCertKey.hashCode());
        result = result * 31 + (this.consignorCaCertName == null ? 0 : this.consignorCaCertName.hashCode());
        result = result * 31 + (this.corporateCaCertName == null ? 0 : this.corporateCaCertName.hashCode());
        result = result * 31 + this.proxyMode.hashCode();
        result = result * 31 + this.proxyAddress.hashCode();
        result = result * 31 + this.proxyPort.hashCode();
        result = result * 31 + this.proxyPacURL.hashCode();
        result = result * 31 + this.proxyExcludeList.hashCode();
        result = result * 31 + (this.domainSuffixMatch == null ? 0 : this.domainSuffixMatch.hashCode());
        result = result * 31 + Integer.hashCode(this.disableMacRandomization);
        result = result * 31 + Integer.hashCode(this.priority);
        result = result * 31 + (this.profileAssignmentTime == null ? 0 : this.profileAssignmentTime.hashCode());
        result = result * 31 + (this.secondaryCaCertName == null ? 0 : this.secondaryCaCertName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Requires an exact class match, so an instance of a subclass never equals a
        // WifiSettings2.
        if (other == null || !Intrinsics.areEqual(this.getClass(), other.getClass())) {
            return false;
        }

        WifiSettings2 settings = (WifiSettings2) other;
        // Kotlin's Intrinsics.areEqual is null-safe and treats two nulls as equal; enum fields are
        // compared with != because each constant is a single instance.
        if (!Intrinsics.areEqual(this.ssid, settings.ssid)) {
            return false;
        }

        if (this.wifiSecurity != settings.wifiSecurity) {
            return false;
        }

        if (this.eapMethod != settings.eapMethod) {
            return false;
        }

        if (this.phase2Auth != settings.phase2Auth) {
            return false;
        }

        if (!Intrinsics.areEqual(this.user, settings.user)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.password, settings.password)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.configurationVersionId, settings.configurationVersionId)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.anonymousIdentity, settings.anonymousIdentity)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.userCertName, settings.userCertName)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.userCertKey, settings.userCertKey)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.consignorCaCertName, settings.consignorCaCertName)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.corporateCaCertName, settings.corporateCaCertName)) {
            return false;
        }

        if (this.proxyMode != settings.proxyMode) {
            return false;
        }

        if (!Intrinsics.areEqual(this.proxyAddress, settings.proxyAddress)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.proxyPort, settings.proxyPort)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.proxyPacURL, settings.proxyPacURL)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.proxyExcludeList, settings.proxyExcludeList)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.domainSuffixMatch, settings.domainSuffixMatch)) {
            return false;
        }

        // The int fields are compared by value.
        if (this.disableMacRandomization != settings.disableMacRandomization) {
            return false;
        }

        if (this.priority != settings.priority) {
            return false;
        }

        if (!Intrinsics.areEqual(this.profileAssignmentTime, settings.profileAssignmentTime)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.secondaryCaCertName, settings.secondaryCaCertName)) {
            return false;
        }

        // autoJoin and hiddenNetwork are never checked, so settings that differ only in those
        // flags are equal.
        return true;
    }

    public WifiSettings2(
            final String ssid,
            final String configurationVersionId,
            final WifiSecurityType wifiSecurity,
            final String user,
            final String password,
            final String consignorCaCertName,
            final String corporateCaCertName,
            final ProxyMode proxyMode,
            final String proxyAddress,
            final String proxyPort,
            final String proxyPacURL,
            final String proxyExcludeList,
            final boolean autoJoin,
            final boolean hiddenNetwork,
            final Phase2AuthType phase2Auth,
            final WifiSecurityMode eapMethod,
            final String userCertName,
            final String userCertKey,
            final String anonymousIdentity,
            final String domainSuffixMatch,
            final int disableMacRandomization,
            final int priority,
            final String profileAssignmentTime,
            final String secondaryCaCertName) {
        // All these checks run before any field is set, so a null here throws and no instance is
        // built. The nullable fields (password, certificate names, identity, domain suffix,
        // assignment time, secondary CA) skip these checks.
        Intrinsics.checkNotNullParameter(ssid, "ssid");
        Intrinsics.checkNotNullParameter(configurationVersionId, "configurationVersionId");
        Intrinsics.checkNotNullParameter(wifiSecurity, "wifiSecurity");
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(proxyMode, "proxyMode");
        Intrinsics.checkNotNullParameter(proxyAddress, "proxyAddress");
        Intrinsics.checkNotNullParameter(proxyPort, "proxyPort");
        Intrinsics.checkNotNullParameter(proxyPacURL, "proxyPacURL");
        Intrinsics.checkNotNullParameter(proxyExcludeList, "proxyExcludeList");
        Intrinsics.checkNotNullParameter(phase2Auth, "phase2Auth");
        Intrinsics.checkNotNullParameter(eapMethod, "eapMethod");
        this.ssid = ssid;
        this.configurationVersionId = configurationVersionId;
        this.wifiSecurity = wifiSecurity;
        this.user = user;
        this.password = password;
        this.consignorCaCertName = consignorCaCertName;
        this.corporateCaCertName = corporateCaCertName;
        this.proxyMode = proxyMode;
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
        this.proxyPacURL = proxyPacURL;
        this.proxyExcludeList = proxyExcludeList;
        this.autoJoin = autoJoin;
        this.hiddenNetwork = hiddenNetwork;
        this.phase2Auth = phase2Auth;
        this.eapMethod = eapMethod;
        this.userCertName = userCertName;
        this.userCertKey = userCertKey;
        this.anonymousIdentity = anonymousIdentity;
        this.domainSuffixMatch = domainSuffixMatch;
        this.disableMacRandomization = disableMacRandomization;
        this.priority = priority;
        this.profileAssignmentTime = profileAssignmentTime;
        this.secondaryCaCertName = secondaryCaCertName;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public WifiSettings2(
            final String ssid,
            final String configurationVersionId,
            final WifiSecurityType wifiSecurity,
            final String user,
            final String password,
            final String consignorCaCertName,
            final String corporateCaCertName,
            final ProxyMode proxyMode,
            final String proxyAddress,
            final String proxyPort,
            final String proxyPacURL,
            final String proxyExcludeList,
            final boolean autoJoin,
            final boolean hiddenNetwork,
            final Phase2AuthType phase2Auth,
            final WifiSecurityMode eapMethod,
            final String userCertName,
            final String userCertKey,
            final String anonymousIdentity,
            final String domainSuffixMatch,
            final int disableMacRandomization,
            final int priority,
            final String profileAssignmentTime,
            final String secondaryCaCertName,
            final int mask,
            final DefaultConstructorMarker marker) {
        // Bit n, counting from 0, covers the nth parameter: mask 5 sets bits 0 and 2, so ssid
        // becomes "" and wifiSecurity NONE while every other argument passes through. Required
        // strings default to "" and required enums to NONE, so the full constructor's null checks
        // pass. Nullable fields default to null, autoJoin to true, hiddenNetwork to false and the
        // ints to 0. The marker is not read.
        this((mask & 1) != 0 ? "" : ssid,
                (mask & 2) != 0 ? "" : configurationVersionId,
                (mask & 4) != 0 ? WifiSecurityType.NONE : wifiSecurity,
                (mask & 8) != 0 ? "" : user, (mask & 16) != 0 ? null : password,
                (mask & 32) != 0 ? null : consignorCaCertName,
                (mask & 64) != 0 ? null : corporateCaCertName,
                (mask & 128) != 0 ? ProxyMode.NONE : proxyMode,
                (mask & 256) != 0 ? "" : proxyAddress,
                (mask & 512) != 0 ? "" : proxyPort,
                (mask & 1024) != 0 ? "" : proxyPacURL,
                (mask & 2048) != 0 ? "" : proxyExcludeList,
                (mask & 4096) != 0 ? true : autoJoin,
                (mask & 8192) != 0 ? false : hiddenNetwork,
                (mask & 16384) != 0 ? Phase2AuthType.NONE : phase2Auth,
                (mask & 32768) != 0 ? WifiSecurityMode.NONE : eapMethod,
                (mask & 65536) != 0 ? null : userCertName,
                (mask & 131072) != 0 ? null : userCertKey,
                (mask & 262144) != 0 ? null : anonymousIdentity,
                (mask & 524288) != 0 ? null : domainSuffixMatch,
                (mask & 1048576) != 0 ? 0 : disableMacRandomization,
                (mask & 2097152) != 0 ? 0 : priority,
                (mask & 4194304) != 0 ? null : profileAssignmentTime,
                (mask & 8388608) != 0 ? null : secondaryCaCertName);
    }

    public WifiSettings2() {
        // 16777215 is 2^24 - 1, which sets all 24 mask bits, so every null, false or 0 passed here
        // is replaced by its default: ssid "", security NONE, autoJoin true and priority 0.
        this(null, null, null, null, null, null, null, null, null, null, null, null, false, false, null, null, null, null, null, null, 0, 0, null, null, 16777215, null);
    }
}
