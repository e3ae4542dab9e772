/*
 * Copies the settings carried by a discovery response into the injected connection, services, TLS
 * and certificate stores. applyDiscoveryResponse first sets the TLS flag from the security
 * profile, then the device class and site name, then the production flag, and last stores the
 * server certificates parsed from a semicolon-separated string. setTlsEnabled is public too, so
 * the TLS flag can be changed without a response.
 */
package app.discovery;

import app.accounts.ConnectionSettings;
import app.discovery.model.DiscoveryResponse;
import antivirus.services.ServicesStorage;
import certificate.install.CertificateInstaller;
import trust.TrustStoreProvider;
import app.util2.StringUtils;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import javax.inject.Inject;

import kotlin.text.Regex;
import kotlin.collections.CollectionsKt;

public class BaseDiscoveryConfigurator implements DiscoveryConfigurator {

    private final ConnectionSettings connectionSettings;
    private final CertificateInstaller certificateStorage;
    private final ServicesStorage servicesStorage;
    private final TrustStoreProvider tlsSettings;

    @Inject
    public BaseDiscoveryConfigurator(final ConnectionSettings connectionSettings,
                                     final CertificateInstaller certificateStorage,
                                     final ServicesStorage sotiServicesStorage,
                                     final TrustStoreProvider tlsSettingsProvider) {
        this.connectionSettings = connectionSettings;
        this.certificateStorage = certificateStorage;
        this.servicesStorage = sotiServicesStorage;
        this.tlsSettings = tlsSettingsProvider;
    }

    @Override
    public void applyDiscoveryResponse(final DiscoveryResponse discoveryResponse, final boolean applyProductionSettings) {
        Integer securityProfile = discoveryResponse.getSecurityProfile();
        // A missing security profile counts as 0, which leaves the TLS bit clear and so disables
        // TLS.
        applyTlsFlag(securityProfile != null ? securityProfile.intValue() : 0);
        this.connectionSettings.setDeviceClass(StringUtils.fixNull(discoveryResponse.getRuleTag()));
        this.connectionSettings.setSiteName(StringUtils.fixNull(discoveryResponse.getSiteName()));
        this.servicesStorage.setProduction(applyProductionSettings);
        // Kotlin's Regex.split keeps empty pieces, so "A;B;;" yields ["A", "B", "", ""], and
        // leading or inner empties, as in ";A", stay in the list.
        List<String> certificateEntries = (new Regex(";")).split(StringUtils.fixNull(discoveryResponse.getServerCertificate()), 0);
        Collection certificates;
        // Drop trailing empty entries before storing the certificates
        if (!certificateEntries.isEmpty()) {
            ListIterator listIterator = certificateEntries.listIterator(certificateEntries.size());
            while (listIterator.hasPrevious()) {
                if (((String) listIterator.previous()).length() != 0) {
                    // After previous() returns the last non-empty entry, nextIndex() is that
                    // entry's index; for ["A", "B", "", ""] it stops on "B" at index 1, so take(2)
                    // keeps ["A", "B"]. The early return skips the empty-array store below.
                    certificates = CollectionsKt.take(certificateEntries, listIterator.nextIndex() + 1);
                    this.certificateStorage.storeServerCertificates((String[]) certificates.toArray(new String[0]));
                    return;
                }
            }
        }
        // Reached when every entry is empty, such as an empty string split to [""], so an empty
        // array is stored.
        certificates = CollectionsKt.emptyList();
        this.certificateStorage.storeServerCertificates((String[]) certificates.toArray(new String[0]));
    }

    private void applyTlsFlag(final int profile) {
        // Only the lowest bit counts: profile 3 enables TLS, profile 2 disables it.
        boolean bTlsEnabled = (profile & TLS_FLAG) != 0;
        this.setTlsEnabled(bTlsEnabled);
    }

    @Override
    public void setTlsEnabled(final boolean tlsEnabled) {
        this.tlsSettings.saveCommonCriteriaEnabled(tlsEnabled);
    }

    public static final class Companion {
        private Companion() {}
    }

    private static final int TLS_FLAG = 1;

    public static final Companion COMPANION = new Companion();
}
