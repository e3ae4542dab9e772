// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

public class EnterpriseVpnConnection {
    public String name;
    public String host;
    public String type;
    public String certCommonName;
    public byte[] certHash;
    private String certAuthMode;

    public String getCertAuthMode() {
        return certAuthMode;
    }

    public void setCertAuthMode(String certAuthMode) {
        this.certAuthMode = certAuthMode;
    }
}
