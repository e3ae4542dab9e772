// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

public class WifiAdminProfile {
    public String ssid;
    public String security;
    public String psk;
    public String wepKey1;
    public int wepKeyId;
    public String password;
    public String phase2;
    public String userIdentity;
    public String anonymousIdentity;
    public String caCertificate;
    public String clientCertification;
    public String privateKey;
}
