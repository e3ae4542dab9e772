/*
 * Extends the enterprise certificate configurator so that, after the usual EAP setup, proactive
 * key caching is turned off for networks not marked auto-join. The setter is found by reflection
 * on the enterprise config's runtime class, and any failure is only logged, leaving the
 * configuration as the parent built it.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

import app.wifi.WifiConfigurer;

import certificate.CertificateRepository2;
import certificate.CertificateStore2;

import com.google.inject.Inject;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyCachingWifiAdapter extends EnterpriseCertificateConfigurator {

    private static final Logger LOG = LoggerFactory.getLogger(KeyCachingWifiAdapter.class);

    @Inject
    public KeyCachingWifiAdapter(
            final CertificateRepository2 cerStore,
            final CertificateStore2 certificateStore,
            final WifiConfigurer configurer) {
        super(cerStore, certificateStore, configurer);
    }

    private static boolean isKeyCachingDisabled(WifiSettings2 settings) {
        // Key caching counts as disabled exactly when the settings do not ask for auto-join.
        return !settings.isAutoJoin();
    }

    private static void disableProactiveKeyCaching(WifiConfiguration configuration) {
        try {
            // getDeclaredMethod only finds methods declared on the runtime class itself, not
            // inherited ones. A missing method or a failed invocation ends in the catch below.
            final Method setter = configuration.enterpriseConfig.getClass().getDeclaredMethod("setProactiveKeyCaching", boolean.class);
            setter.invoke(configuration.enterpriseConfig, false);
        } catch (Exception e) {
            LOG.error("Could not turn off key caching ", e);
        }
    }

    @Override
    protected void applyEapMethod(WifiSettings2 settings, WifiConfiguration configuration) {
        // The parent runs first so its EAP setup is in place before the caching flag is
        // overridden.
        super.applyEapMethod(settings, configuration);

        if (isKeyCachingDisabled(settings)) {
            disableProactiveKeyCaching(configuration);
        }
    }
}
