/*
 * Every install first tries the inherited Android call, and a SecurityException there just counts
 * as failure. Only then does the MX route run: the bytes go to a temp path, and an XML template
 * from assets is filled by String.format. The command is passed to mxApi.isValidXml, whose answer
 * becomes the result. Uninstall and key-pair removal run both routes, MX first. Availability is
 * taken from the MX framework status helper alone.
 */
package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.zebra.ZebraMxFrameworkStatusHelper;
import app.zebra.ZebraXmlParser;
import device.control.ResetException;
import app.mxservice.ZebraMxFrameworkClientException;

/**
 * Installs client and CA certificates through the device policy manager and falls back on the Zebra MX API when that
 * fails.
 */
public class ZebraCertificateInstaller extends DevicePolicyCertificateInstaller {

    /**
     * Asset names of XML templates used as String.format patterns. PKCS gets alias, path and
     * password; CA and client get alias and path; uninstall gets only the alias.
     */
    private static final String PKCS_INSTALL_FILE = "zebra_install_cert_pkcs.xml",
            CA_INSTALL_FILE = "zebra_install_cert_ca.xml",
            CLIENT_INSTALL_FILE = "zebra_install_cert_client.xml",
            UNINSTALL_FILE = "zebra_uninstall_cert.xml";

    private static final Logger LOG27 = LoggerFactory.getLogger(ZebraCertificateInstaller.class);

    private final TempCertificateWriter mxApi;
    private final ZebraXmlParser stringResolver;
    private final ZebraMxFrameworkStatusHelper capabilityChecker;

    @Inject
    public ZebraCertificateInstaller(
            DevicePolicyManager devicePolicyManager, TempCertificateWriter mxApi,
            ZebraXmlParser stringResolver, ZebraMxFrameworkStatusHelper capabilityChecker) {
        super(devicePolicyManager);

        this.mxApi = mxApi;
        this.stringResolver = stringResolver;
        this.capabilityChecker = capabilityChecker;
    }

    /* Private Methods */

    private boolean installCaViaGoogle(ComponentName admin, byte[] certificateBytes, String certSubject) {
        // A SecurityException is logged and leaves false, which lets installCertificate move on to
        // the MX route; other exceptions propagate.
        boolean result = false;
        try {
            result = super.installCertificate(admin, certificateBytes, certSubject);
        } catch (SecurityException ex) {
            LOG27.warn("Need to be DO or PO to install CA using google API", ex);
        }
        return result;
    }

    private boolean installKeyPairViaGoogle(ComponentName admin, PrivateKey privateKey, Certificate certificate, String certSubject,
                                            byte[] certificateBytes, String keyStorePasswd) {
        // Same pattern as the CA helper: a SecurityException becomes false so installKeyPair falls
        // back to MX.
        boolean result = false;
        try {
            result = super.installKeyPair(admin, privateKey, certificate, certSubject, certificateBytes, keyStorePasswd);
        } catch (SecurityException ex) {
            LOG27.warn("Need to be DO or PO to install key pair using google API", ex);
        }
        return result;
    }

    private boolean removeKeyPairViaGoogle(ComponentName admin, String certSubject) {
        // A SecurityException becomes false here, so removeKeyPair2 can still report success from
        // the MX route.
        boolean result = false;

        try {
            result = super.removeKeyPair2(admin, certSubject);
        } catch (SecurityException ex) {
            LOG27.warn("Need to be DO or PO to removeKeyPair using google API", ex);
        }

        return result;
    }

    private void uninstallCaViaGoogle(ComponentName admin, byte[] payload, String alias) {

        // Returns nothing, so a SecurityException is only logged and uninstallCertificate gets no
        // outcome from this route.
        try {
            super.uninstallCertificate(admin, payload, alias);
        } catch (SecurityException ex) {
            LOG27.warn("Need to be DO or PO to uninstall CA using google API", ex);
        }
    }

    private boolean uninstallViaMx(String alias) {
        String command;
        boolean result = false;

        try {
            // Only the alias is filled in; a ResetException or MX client exception is logged and
            // leaves the result false.
            command = String.format(stringResolver.readAsset(UNINSTALL_FILE), alias);
            result = mxApi.isValidXml(command);
            LOG27.debug("Certificate uninstall for alias {} using MX APIs, result = {}", alias, result);

        } catch (ResetException | ZebraMxFrameworkClientException e) {
            LOG27.error("Certificate uninstall failed for alias {} using MX APIs", alias, e);
        }

        return result;
    }

    /* Public Methods */

    @Override
    public boolean isAvailable() {
        // Reflects only the MX framework status, not whether the Android route would work.
        return capabilityChecker.isReady();
    }

    @Override
    public boolean installCertificate(final ComponentName callerAdmin, final byte[] certificateBytes, final String certSubject) {

        boolean result = false;

        // On true the MX route is skipped entirely, so no temp file is written.
        result = installCaViaGoogle(callerAdmin, certificateBytes, certSubject);
        if (result) {
            return result;
        }

        String path = null;
        try {
            // isValidCertificate picks the CA template when true and the client template
            // otherwise.
            final boolean isValidCaCertificate = mxApi.isValidCertificate(certificateBytes);
            final String mxXml = isValidCaCertificate ? CA_INSTALL_FILE : CLIENT_INSTALL_FILE;

            // CA and client certificates both go to a .cer path, whichever template was chosen.
            final String ext = ".cer";
            path = mxApi.writeTempCertificate(certificateBytes, ext);
            String command = String.format(stringResolver.readAsset(mxXml), certSubject, path);
            result = mxApi.isValidXml(command);
        } catch (ResetException | ZebraMxFrameworkClientException | IOException e) {
            LOG27.error("CA cert install failed for alias: {}", certSubject, e);
        } finally {
            // path stays null when writeTempCertificate failed, so logMessage runs only for a path
            // that was actually returned, on success or failure.
            if (path != null) {
                mxApi.logMessage(path);
            }
        }
        return result;
    }

    @Override
    public boolean installKeyPair(final ComponentName callerAdmin, final PrivateKey privateKey, final Certificate certificate, final String certSubject,
                                  final byte[] certificateBytes, final String keyStorePasswd) {
        // The MX fallback below uses only certificateBytes and keyStorePasswd; the PrivateKey and
        // Certificate objects serve the Android route alone.
        boolean result = installKeyPairViaGoogle(callerAdmin, privateKey, certificate, certSubject, certificateBytes, keyStorePasswd);

        if (result) {
            return result;
        }

        String path = null;
        try {
            final String ext = ".pfx";
            path = mxApi.writeTempCertificate(certificateBytes, ext);
            // The password is written into the command text as the third format argument.
            String command = String.format(stringResolver.readAsset(PKCS_INSTALL_FILE), certSubject, path, keyStorePasswd);

            result = mxApi.isValidXml(command);
        } catch (ResetException | ZebraMxFrameworkClientException | IOException e) {
            LOG27.error("PKCS certificate installation failed for alias: {}", certSubject, e);
        } finally {
            if (path != null) {
                mxApi.logMessage(path);
            }
        }
        return result;
    }

    @Override
    public void uninstallCertificate(ComponentName admin, byte[] payload, String alias) {
        // The MX result is dropped, and the Android uninstall runs whatever MX returned.
        uninstallViaMx(alias);
        uninstallCaViaGoogle(admin, payload, alias);
    }

    @Override
    public boolean removeKeyPair2(ComponentName admin, String alias) {
        // Both routes run before the results are combined, so success in one doesn't skip the
        // other; for example MX false and Android true returns true.
        boolean mxResult = uninstallViaMx(alias);
        boolean googleResult = removeKeyPairViaGoogle(admin, alias);
        LOG27.debug("mxResult = {} googleResult = {}", mxResult, googleResult);
        return mxResult || googleResult;
    }
}
