/*
 * Applies certificate policy through the device admin component. CERT content goes straight to the
 * platform installer, and every other type is first split into a private key and a certificate as
 * PKCS#12. CA install and CA removal read the DISALLOW_CONFIG_CREDENTIALS user restriction and,
 * when it is set, clear it only around the platform call. isEnabled and setEnabled read and write
 * that same restriction. The CA paths and the restriction methods are synchronized on this object,
 * so a concurrent setEnabled cannot run between the check and the restore.
 */
package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.function.Predicate2;
import app.stream.FluentStream;
import policy.feature.ApplyResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs and removes certificates through the admin component, lifting the credential
 * configuration restriction while a CA certificate is installed or removed.
 */
public class DevicePolicyCertificateInstaller2 implements VendorCertificateManager, BooleanSetting {

    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyCertificateInstaller2.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * The platform installer behind every install and uninstall; getCertificateStore and
     * getCertificateInstaller both return this same instance.
     */
    private final CertificateInstaller certificateStore;
    private final CertificateRepository2 certificateRepository;
    /**
     * Holds the stored bytes of certificates recorded in the repository; CA removal reads the
     * encoded certificate back from here because the uninstall call needs it.
     */
    private final CertificateStore2 certificateAttributes;
    private final PkcsKeyExtractor pkcs12Parser;
    private final UserManager userManager;
    private final Context context;

    /**
     * Injected by Guice; the admin component bound under the Admin qualifier is passed to every
     * platform call.
     */
    @Inject
    public DevicePolicyCertificateInstaller2(@Admin ComponentName adminComponent,
                                             DevicePolicyManager devicePolicyManager,
                                             CertificateInstaller certificateStore,
                                             CertificateRepository2 certificateRepository,
                                             CertificateStore2 certificateAttributes,
                                             PkcsKeyExtractor pkcs12Parser,
                                             UserManager userManager,
                                             Context context) {
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.certificateStore = certificateStore;
        this.certificateRepository = certificateRepository;
        this.certificateAttributes = certificateAttributes;
        this.pkcs12Parser = pkcs12Parser;
        this.userManager = userManager;
        this.context = context;
    }

    /**
     * Returns the installer's own result. When the restriction is set, it goes off, the install
     * runs, and it goes back on. When it is off, the install runs without touching it.
     */
    private synchronized boolean installCaCertificate(String alias, byte[] encodedCertificate) {
        boolean result;
        if (isEnabled()) {
            setEnabled(false);
            result = certificateStore.installCertificate(adminComponent, encodedCertificate, alias);
            setEnabled(true);
        } else {
            result = certificateStore.installCertificate(adminComponent, encodedCertificate, alias);
        }
        LOGGER.debug("Installed CA certificate");
        return result;
    }

    /**
     * Handles every non-CERT type. The parser uses the password to split the content into a key
     * and a certificate, and installKeyPair also receives the original content and password. Any
     * exception, such as a wrong password or unparseable bytes, is logged and returned as false
     * rather than thrown.
     */
    private boolean installPkcs12Certificate(final String alias, final byte[] content, final String password) {
        try {
            CertificateBundle bundle = pkcs12Parser.extractKeyPair(content, password);
            final boolean result = certificateStore.installKeyPair(adminComponent, bundle.getPrivateKey(),
                    bundle.getCertificate(), alias, content, password);
            LOGGER.debug("Installed cert {} from PKCS#12", alias);
            return result;
        } catch (Exception e) {
            LOGGER.error("Failed to install PKCS certificate", e);
            return false;
        }
    }

    /**
     * Finds the first repository entry whose alias equals the given one. An alias that is not in
     * the repository is only logged and nothing is uninstalled. The found entry's stored content
     * is what uninstall receives, with the restriction lifted around that call as for install.
     */
    private synchronized void removeCaCertificate(final String alias) {
        LOGGER.debug("Looking for CA cert {}", alias);
        Optional<CertificateMetadata> optStorageCert = FluentStream.of(certificateRepository.getCertificates()).firstMatch(new Predicate2<CertificateMetadata>() {
            @Override
            public Boolean invoke(CertificateMetadata c) {
                return c.getAlias().equals(alias);
            }
        });
        if (optStorageCert.isPresent()) {
            LOGGER.debug("Removing CA cert {}", alias);
            byte[] content = certificateAttributes.getContent(optStorageCert.get());
            if (isEnabled()) {
                setEnabled(false);
                certificateStore.uninstallCertificate(adminComponent, content, alias);
                setEnabled(true);
            } else {
                certificateStore.uninstallCertificate(adminComponent, content, alias);
            }
        } else {
            LOGGER.debug("CA cert {} is not found", alias);
        }
    }

    /**
     * True when the credential configuration restriction is set for the user. A failure while
     * querying is logged and read as false, so the CA paths then skip the lift-and-restore step.
     */
    @Override
    public synchronized boolean isEnabled() {
        boolean result = false;
        try {
            result = userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_CREDENTIALS);
        } catch (Exception e) {
            LOGGER.error("failed to check UserManager restriction: {}", UserManager.DISALLOW_CONFIG_CREDENTIALS, e);
        }
        return result;
    }

    /**
     * True adds the restriction and false clears it, both through the admin component. Failures
     * are logged and swallowed, so callers get no signal that the change did not happen.
     */
    @Override
    public synchronized void setEnabled(final boolean enabled) {
        try {
            if (enabled) {
                devicePolicyManager.addUserRestriction(adminComponent,
                        UserManager.DISALLOW_CONFIG_CREDENTIALS);
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent,
                        UserManager.DISALLOW_CONFIG_CREDENTIALS);
            }
        } catch (Exception e) {
            LOGGER.error("[setFeatureState] failed to set user restriction: {}",
                    UserManager.DISALLOW_CONFIG_CREDENTIALS, e);
        }
    }

    /**
     * With removeTrusted, the CA path runs and true is returned whether or not the alias was
     * found. Otherwise the result comes from the removeCertificateFromDevice hook.
     */
    @Override
    public boolean remove(final String alias, final boolean removeTrusted) {
        LOGGER.debug("Attempt to remove the certificate {}", alias);
        if (removeTrusted) {
            removeCaCertificate(alias);
            return true;
        }
        return removeCertificateFromDevice(adminComponent, alias);
    }

    /**
     * Only CertificateType.CERT takes the CA path; any other value, null included, is treated as
     * PKCS#12. The boolean outcome maps only to SUCCESS or FAILURE.
     */
    @Override
    public ApplyResult install(final String alias, byte[] content, CertificateType certificateType, String password) {
        if (certificateType == CertificateType.CERT) {
            if (installCaCertificate(alias, content)) {
                return ApplyResult.SUCCESS;
            }
        } else {
            if (installPkcs12Certificate(alias, content, password)) {
                return ApplyResult.SUCCESS;
            }
        }
        return ApplyResult.FAILURE;
    }

    protected ComponentName getAdminComponent() {
        return adminComponent;
    }

    CertificateInstaller getCertificateStore() {
        return certificateStore;
    }

    protected Context getContext() {
        return context;
    }

    DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    /** The platform installer this policy works through; subclasses remove key pairs with it. */
    protected CertificateInstaller getCertificateInstaller() {
        return certificateStore;
    }

    /**
     * Overridable hook for removing a certificate that is not trusted; this implementation removes
     * nothing and reports success.
     */
    protected boolean removeCertificateFromDevice(ComponentName adminComponent, String alias) {
        return true;
    }

    /**
     * Uses the issuer string as an alias and is true when the repository returns any metadata for
     * it.
     */
    @Override
    public boolean hasKeyPair(final String issuer) {
        return certificateRepository.getCertificateByAlias(issuer) != null;
    }
}
