/*
 * Collects the fields of one Wi-Fi profile and turns them into a WifiSettings2 in build, which
 * first runs validate unless validateOnBuild was cleared. Public with* methods set fields fluently
 * and return the same builder. Protected setters and getters let subclasses read and change the
 * same state without chaining. Several string with* methods ignore null so that their non-null
 * defaults survive, which lets WifiSettingsStore pass optional stored values straight through.
 * build does not reset anything, so one builder can build several settings objects.
 */
package wifi;

import app.util2.Preconditions2;

public class NetworkSettingsBuilder {

    protected final boolean isOpportunisticKeyCaching() {
        return this.opportunisticKeyCaching;
    }

    /**
     * Unlike withDisplayName and the other null-skipping with* methods, these protected setters
     * store null exactly as given.
     */
    protected final void setAnonIdentity(String anonIdentity) {
        this.anonIdentity = anonIdentity;
    }

    protected final void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    protected final void setCaCertIssuer(String caCertIssuer) {
        this.caCertIssuer = caCertIssuer;
    }

    protected final void setCaCertSerial(String caCertSerial) {
        this.caCertSerial = caCertSerial;
    }

    protected final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    protected final void setDisableMacRandomization(int disableMacRandomization) {
        this.disableMacRandomization = disableMacRandomization;
    }

    protected final void setDomainSuffixMatch(String domainSuffixMatch) {
        this.domainSuffixMatch = domainSuffixMatch;
    }

    protected final void setEapMethod(WifiSecurityMode wifiSecurityMode) {
        this.eapMethod = wifiSecurityMode;
    }

    protected final void setValidateOnBuild(boolean validateOnBuild) {
        this.validateOnBuild = validateOnBuild;
    }

    protected final void setOpportunisticKeyCaching(boolean opportunisticKeyCaching) {
        this.opportunisticKeyCaching = opportunisticKeyCaching;
    }

    protected final void setPassword(String password) {
        this.password = password;
    }

    protected final void setPhase2Auth(Phase2AuthType phase2AuthType) {
        this.phase2Auth = phase2AuthType;
    }

    protected final void setPriority(int priority) {
        this.priority = priority;
    }

    protected final void setProfileAssignmentTime(String profileAssignmentTime) {
        this.profileAssignmentTime = profileAssignmentTime;
    }

    protected final void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    protected final void setProxyExcludeList(String proxyExcludeList) {
        this.proxyExcludeList = proxyExcludeList;
    }

    protected final void setProxyMode(ProxyMode proxyMode) {
        this.proxyMode = proxyMode;
    }

    protected final void setProxyPacUrl(String proxyPacUrl) {
        this.proxyPacUrl = proxyPacUrl;
    }

    protected final void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    protected final void setSecondaryCaCerts(String secondaryCaCerts) {
        this.secondaryCaCerts = secondaryCaCerts;
    }

    protected final void setSsid(String ssid) {
        this.ssid = ssid;
    }

    protected final void setUsername(String username) {
        this.username = username;
    }

    protected final void setUserCertIssuer(String userCertIssuer) {
        this.userCertIssuer = userCertIssuer;
    }

    protected final void setUserCertSerial(String userCertSerial) {
        this.userCertSerial = userCertSerial;
    }

    protected final void setWifiSecurity(WifiSecurityType wifiSecurityType) {
        this.wifiSecurity = wifiSecurityType;
    }

    /**
     * anonIdentity, the certificate issuer and serial fields, profileAssignmentTime,
     * secondaryCaCerts and domainSuffixMatch start null, and their with* methods store null as
     * given.
     */
    private String anonIdentity;
    private boolean autoConnect;
    private String caCertIssuer;
    private String caCertSerial;
    private WifiSecurityMode eapMethod;
    /**
     * password starts null, but withPassword ignores null, so the fluent API can replace it but
     * never clear it.
     */
    private String password;
    private Phase2AuthType phase2Auth;
    /**
     * priority and autoConnect default to 0 and false until set.
     */
    private int priority;
    private String profileAssignmentTime;
    /**
     * Starts non-null; withProxyPort skips null, so it stays non-null unless setProxyPort assigns
     * null.
     */
    private String proxyPort = "";
    private String secondaryCaCerts;
    private String ssid;
    private String userCertIssuer;
    private String userCertSerial;
    private WifiSecurityType wifiSecurity;
    private String displayName = "";
    /**
     * Key caching is on unless turned off; WifiSettingsStore also falls back to true when nothing
     * is stored.
     */
    private boolean opportunisticKeyCaching = true;
    private String username = "";
    /**
     * The proxy mode starts at NONE and the proxy strings start with a non-null value; their with*
     * methods skip null, so build only sees null here through a protected setter.
     */
    private ProxyMode proxyMode = ProxyMode.NONE;
    private String proxyHost = "";
    private String proxyPacUrl = "";
    private String proxyExcludeList = "";
    private String domainSuffixMatch;
    /**
     * Stored and passed to WifiSettings2 as given; no range is checked.
     */
    private int disableMacRandomization = 0;
    /**
     * When true, build runs validate before creating the settings.
     */
    private boolean validateOnBuild = true;

    /**
     * ssid and the three enums get non-null defaults, so a fresh builder passes validate: NONE is
     * neither EAP nor EAP_TLS.
     */
    public NetworkSettingsBuilder() {
        ssid = "";
        wifiSecurity = WifiSecurityType.NONE;
        phase2Auth = Phase2AuthType.NONE;
        eapMethod = WifiSecurityMode.NONE;
    }

    protected final boolean isValidateOnBuild() {
        return validateOnBuild;
    }

    /**
     * Checks only that the security type and the EAP method agree. EAP needs any method other than
     * NONE, and EAP_TLS needs exactly TLS. For example, EAP with PEAP passes, EAP_TLS with PEAP
     * fails the second check, and any other security type skips both checks.
     */
    public void validate() {
        WifiSecurityType wifiSecurityType = this.wifiSecurity;
        WifiSecurityType wifiSecurityType2 = WifiSecurityType.EAP;
        if (wifiSecurityType == wifiSecurityType2) {
            Preconditions2.checkState(this.eapMethod != WifiSecurityMode.NONE,
                    "'EAP' method should be set when mode is EAP");
        }
        if (this.wifiSecurity == WifiSecurityType.EAP_TLS) {
            Preconditions2.checkState(this.eapMethod == WifiSecurityMode.TLS,
                    "EAP method should be set to 'TLS' when mode is EAP_TLS");
        }
    };

    public final NetworkSettingsBuilder withAnonIdentity(String anonIdentity) {
        this.anonIdentity = anonIdentity;
        return this;
    };

    /**
     * Arguments follow WifiSettings2's constructor order; many neighbours are Strings, so swapping
     * two would still compile. The builder keeps its state, so it can be changed and built again.
     */
    public WifiSettings2 build() {
        if (validateOnBuild) {
            validate();
        }
        return new WifiSettings2(this.ssid, this.displayName, this.wifiSecurity, this.username, this.password, this.caCertIssuer, this.caCertSerial, this.proxyMode, this.proxyHost, this.proxyPort, this.proxyPacUrl, this.proxyExcludeList, this.opportunisticKeyCaching, this.autoConnect, this.phase2Auth, this.eapMethod, this.userCertIssuer, this.userCertSerial, this.anonIdentity, this.domainSuffixMatch, this.disableMacRandomization, this.priority, this.profileAssignmentTime, this.secondaryCaCerts);
    };

    public final NetworkSettingsBuilder withAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    };

    protected final String getAnonIdentity() {
        return this.anonIdentity;
    };

    public final NetworkSettingsBuilder withCaCertIssuer(String caCertIssuer) {
        this.caCertIssuer = caCertIssuer;
        return this;
    };

    protected final String getCaCertIssuer() {
        return this.caCertIssuer;
    };

    public final NetworkSettingsBuilder withCaCertSerial(String caCertSerial) {
        this.caCertSerial = caCertSerial;
        return this;
    };

    protected final String getCaCertSerial() {
        return this.caCertSerial;
    };

    /**
     * Null keeps the empty default or an earlier name; WifiSettingsStore relies on this when no
     * SSID is stored.
     */
    public final NetworkSettingsBuilder withDisplayName(String displayName) {
        if (displayName != null) {
            this.displayName = displayName;
        }
        return this;
    };

    protected final String getDisplayName() {
        return this.displayName;
    };

    /**
     * Any int is stored; WifiSettingsStore supplies 0 when nothing is stored.
     */
    public final NetworkSettingsBuilder withDisableMacRandomization(int disableMacRandomization) {
        this.disableMacRandomization = disableMacRandomization;
        return this;
    };

    protected final int getDisableMacRandomization() {
        return this.disableMacRandomization;
    };

    public final NetworkSettingsBuilder withDomainSuffixMatch(String domainSuffixMatch) {
        this.domainSuffixMatch = domainSuffixMatch;
        return this;
    };

    protected final String getDomainSuffixMatch() {
        return this.domainSuffixMatch;
    };

    /**
     * The method is checked against the security type only in validate, so both must be set before
     * build.
     */
    public final NetworkSettingsBuilder withEapMethod(WifiSecurityMode wifiSecurityMode) {
        this.eapMethod = wifiSecurityMode;
        return this;
    };

    protected final WifiSecurityMode getEapMethod() {
        return this.eapMethod;
    };

    /**
     * Passing false lets build create settings whose security type and EAP method disagree.
     */
    public final NetworkSettingsBuilder withValidateOnBuild(boolean validateOnBuild) {
        this.validateOnBuild = validateOnBuild;
        return this;
    };

    public final NetworkSettingsBuilder withOpportunisticKeyCaching(boolean opportunisticKeyCaching) {
        this.opportunisticKeyCaching = opportunisticKeyCaching;
        return this;
    };

    protected final String getPassword() {
        return this.password;
    };

    /**
     * A null password is skipped, so a missing stored value leaves the previous password in place.
     */
    public final NetworkSettingsBuilder withPassword(String password) {
        if (password != null) {
            this.password = password;
        }
        return this;
    };

    protected final Phase2AuthType getPhase2Auth() {
        return this.phase2Auth;
    };

    public final NetworkSettingsBuilder withPhase2Auth(Phase2AuthType phase2AuthType) {
        this.phase2Auth = phase2AuthType;
        return this;
    };

    protected final int getPriority() {
        return this.priority;
    };

    /**
     * Any int is accepted, including negative values.
     */
    public final NetworkSettingsBuilder withPriority(int priority) {
        this.priority = priority;
        return this;
    };

    public final NetworkSettingsBuilder withProfileAssignmentTime(String profileAssignmentTime) {
        this.profileAssignmentTime = profileAssignmentTime;
        return this;
    };

    protected final String getProfileAssignmentTime() {
        return this.profileAssignmentTime;
    };

    protected final String getProxyHost() {
        return this.proxyHost;
    };

    /**
     * Null is skipped, like the other proxy string setters below, so the default survives missing
     * stored values.
     */
    public final NetworkSettingsBuilder withProxyHost(String proxyHost) {
        if (proxyHost != null) {
            this.proxyHost = proxyHost;
        }
        return this;
    };

    protected final String getProxyExcludeList() {
        return this.proxyExcludeList;
    };

    public final NetworkSettingsBuilder withProxyExcludeList(String proxyExcludeList) {
        if (proxyExcludeList != null) {
            this.proxyExcludeList = proxyExcludeList;
        }
        return this;
    };

    protected final ProxyMode getProxyMode() {
        return this.proxyMode;
    };

    public final NetworkSettingsBuilder withProxyMode(ProxyMode proxyMode) {
        this.proxyMode = proxyMode;
        return this;
    };

    protected final String getProxyPacUrl() {
        return this.proxyPacUrl;
    };

    public final NetworkSettingsBuilder withProxyPacUrl(String proxyPacUrl) {
        if (proxyPacUrl != null) {
            this.proxyPacUrl = proxyPacUrl;
        }
        return this;
    };

    protected final String getProxyPort() {
        return this.proxyPort;
    };

    /**
     * The port stays a String here; configureWifiProxy parses it later with Integer.parseInt.
     */
    public final NetworkSettingsBuilder withProxyPort(String proxyPort) {
        if (proxyPort != null) {
            this.proxyPort = proxyPort;
        }
        return this;
    };

    protected final String getSecondaryCaCerts() {
        return this.secondaryCaCerts;
    };

    /**
     * Stores null as given.
     */
    public final NetworkSettingsBuilder withSecondaryCaCerts(String secondaryCaCerts) {
        this.secondaryCaCerts = secondaryCaCerts;
        return this;
    };

    protected final String getSsid() {
        return this.ssid;
    };

    /**
     * Null keeps the current SSID, which is never null through the fluent API because the
     * constructor sets it.
     */
    public final NetworkSettingsBuilder withSsid(String ssid) {
        if (ssid != null) {
            this.ssid = ssid;
        }
        return this;
    };

    protected final String getUsername() {
        return this.username;
    };

    public final NetworkSettingsBuilder withUsername(String username) {
        if (username != null) {
            this.username = username;
        }
        return this;
    };

    protected final String getUserCertIssuer() {
        return this.userCertIssuer;
    };

    /**
     * Issuer and serial setters store null as given.
     */
    public final NetworkSettingsBuilder withUserCertIssuer(String userCertIssuer) {
        this.userCertIssuer = userCertIssuer;
        return this;
    };

    protected final String getUserCertSerial() {
        return this.userCertSerial;
    };

    public final NetworkSettingsBuilder withUserCertSerial(String userCertSerial) {
        this.userCertSerial = userCertSerial;
        return this;
    };

    protected final WifiSecurityType getWifiSecurity() {
        return this.wifiSecurity;
    };

    /**
     * Changing the security type can make validate fail at build unless the EAP method matches it.
     */
    public final NetworkSettingsBuilder withWifiSecurity(WifiSecurityType wifiSecurityType) {
        this.wifiSecurity = wifiSecurityType;
        return this;
    };

    protected final boolean getAutoConnect() {
        return this.autoConnect;
    }
}
