/*
 * Contract for installing client and server certificates and checking whether root and client
 * certificates are present.
 */
package certificate.install;

public interface CertificateInstaller {
    void importCertificates(String[] base64ClientCertificates, String[] base64ServerCertificates, String certificatesPassword);

    boolean isCertificateReady();

    boolean hasRootCertificates();

    void storeServerCertificates(String[] rawServerCertificates);
}
