/*
 * Sets the CA and client certificate aliases on a WifiConfiguration's enterprise config. It
 * overrides two protected hooks of EnterpriseCertificateConfigurator and calls
 * setCaCertificateAlias and setClientCertificateAlias through reflection. Both overrides log and
 * swallow every exception, so a failed lookup or call is not reported to the caller.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.wifi.WifiConfigurer;
import certificate.CertificateMetadata;
import certificate.CertificateRepository2;
import certificate.CertificateStore2;
import certificate.ClientCertificateParams;

/**
 * Extends {@link EnterpriseCertificateConfigurator} and injects CA + Client certificates using reflections.
 */
public class ReflectiveEnterpriseConfigurator extends EnterpriseCertificateConfigurator {
    private static final Logger LOG = LoggerFactory.getLogger(ReflectiveEnterpriseConfigurator.class);

    @Inject
    public ReflectiveEnterpriseConfigurator(CertificateRepository2 certificateRepository,
                                            CertificateStore2 certificateStore,
                                            WifiConfigurer wifiConfigurer) {
        super(certificateRepository, certificateStore, wifiConfigurer);
    }

    @Override
    protected void applyClientCertificate(WifiConfiguration configuration, ClientCertificateParams data) {
        try {
            // getDeclaredMethod looks only at methods declared on the runtime class of
            // enterpriseConfig, not inherited ones; if none is found, it throws
            // NoSuchMethodException, which is caught below.
            final java.lang.reflect.Method method = configuration.enterpriseConfig.getClass().getDeclaredMethod("setClientCertificateAlias", String.class);
            method.invoke(configuration.enterpriseConfig, data.getAliasValue());
            LOG.debug("successfully configed WiFi with alias {}", data.getAliasValue());
        } catch (final Exception e) {
            LOG.error("Could not config wifi client certificate ", e);
        }
    }

    @Override
    protected void applyCaCertificate(WifiConfiguration configuration, CertificateMetadata data) {
        try {
            // The CA alias comes from the certificate metadata's getAlias, while the client alias
            // above comes from getAliasValue.
            final java.lang.reflect.Method method = configuration.enterpriseConfig.getClass().getDeclaredMethod("setCaCertificateAlias", String.class);
            method.invoke(configuration.enterpriseConfig, data.getAlias());
            LOG.debug("successfully configed WiFi with CA alias {}", data.getAlias());
        } catch (final Exception e) {
            LOG.error("Could not configure CA cert for WiFi ", e);
        }
    }
}
