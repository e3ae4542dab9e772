/*
 * Wraps the vendor enterprise Configuration and passes the injected admin component into each
 * install and removal call. Each call to Configuration catches any Throwable, logs it and returns
 * a fallback: ERROR_CODE for installs, an empty list for listing and false for removal. A separate
 * method maps a CertificateUsage to the integer usage code these calls take.
 */
package certificate;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.Configuration;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyCertificateManager {
    private static final Logger LOG = LoggerFactory.getLogger(SonyCertificateManager.class);
    /**
     * Returned by both install methods when the underlying call throws, in place of the
     * Configuration's own result.
     */
    public static final int ERROR_CODE = -1000;
    private final Configuration configuration;
    private final ComponentName adminComponent;

    @Inject
    public SonyCertificateManager(Configuration configuration, @Admin ComponentName adminComponent) {
        this.configuration = configuration;
        this.adminComponent = adminComponent;
    }

    /**
     * Mirrors the enum's own values: EMAIL 2, WIFI 1, VPN_AND_APPS 0; a null usage throws
     * NullPointerException when the switch runs.
     */
    public int getUsageCode(CertificateUsage usage) {
        switch (usage) {
            case USAGE_EMAIL:
                return 2;
            case USAGE_WIFI:
                return 1;
            case USAGE_VPN_AND_APPS:
            default:
                return 0;
        }
    }

    public int installDerCertificate(byte[] derCertificate, int usageCode) {
        try {
            return configuration.installCertFromDer(adminComponent, derCertificate, usageCode);
        } catch(Throwable e) {
            LOG.error("", e);
        }

        return ERROR_CODE;
    }

    public int installPkcs12Certificate(byte[] pkcs12, String password, String alias, int usageCode) {
        try {
            return configuration.installCertFromPkcs12(adminComponent, pkcs12, password, alias, usageCode);
        } catch(Throwable e) {
            LOG.error("", e);
        }

        return ERROR_CODE;
    }

    public List<String> listCertificates(int type, int usage) {
        try {
            // Unlike the other calls, listing does not pass the admin component.
            List<String> certificates = configuration.listCertificates(type, usage);

            LOG.debug("{}|{}| {}", type, usage, certificates);

            return certificates;
        } catch(Throwable e) {
            LOG.error("", e);
        }

        return Collections.emptyList();
    }

    /**
     * A false result is the same whether the Configuration refused the removal or the call threw.
     */
    public boolean removeCertificate(int certType, int usage, String alias) {
        try {
            return configuration.removeCertificate(adminComponent, certType, usage, alias);
        } catch(Throwable e) {
            LOG.error("", e);
        }

        return false;
    }
}
