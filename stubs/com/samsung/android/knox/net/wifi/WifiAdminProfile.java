// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.net.wifi;

import java.util.List;

public class WifiAdminProfile {
    public String ssid;
    public String security;
    public String psk;
    public String wepKey1;
    public int wepKeyId;
    public String password;
    public String phase1;
    public String phase2;
    public String userIdentity;
    public String anonymousIdentity;
    public String caCertificate;
    public String clientCertification;
    public String privateKey;
    public int proxyState;
    public String proxyHostname;
    public int proxyPort;
    public String proxyPacUrl;
    public List<String> proxyBypassList;
}
