// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Connections set here are kept by name, client certificates by VPN vendor. */
public class EnterpriseVpnPolicy {

    private final Map<String, EnterpriseVpnConnection> connections = new ConcurrentHashMap<>();
    private final Map<String, List<CertificateInfo>> clientCertificates = new ConcurrentHashMap<>();

    public List<EnterpriseVpnConnection> getAllEnterpriseVpnConnections() {
        return new ArrayList<>(connections.values());
    }

    /** Adds the connection, or replaces the one named oldName when that is given. */
    public boolean setEnterpriseVpnConnection(EnterpriseVpnConnection connection, String oldName) {
        if (connection == null || connection.name == null) {
            return false;
        }
        if (oldName != null) {
            connections.remove(oldName);
        }
        connections.put(connection.name, connection);
        return true;
    }

    public boolean removeEnterpriseVpnConnection(String vendor, String name) {
        EnterpriseVpnConnection connection = connections.get(name);
        return connection != null && vendor.equals(connection.type) && connections.remove(name, connection);
    }

    /** Takes a PKCS#12 bundle; false when it does not open with the password. */
    public boolean installClientCertificate(String vendor, byte[] pkcs12, String password) {
        CertificateInfo info = CertificateInfo.parse("PKCS12", pkcs12, password);
        if (info == null) {
            return false;
        }
        clientCertificates.computeIfAbsent(vendor, key -> new CopyOnWriteArrayList<>()).add(info);
        return true;
    }

    public List<CertificateInfo> getClientCertificates(String vendor) {
        List<CertificateInfo> certificates = clientCertificates.get(vendor);
        return certificates == null ? new ArrayList<>() : new ArrayList<>(certificates);
    }
}
