/*
 * Extends the base discovery handling so that a response's enrollment servers are also stored as
 * provisioning servers in the services storage, before the base class applies the TLS, connection,
 * production and certificate settings.
 */
package app.discovery;

import app.accounts.ConnectionSettings;
import app.discovery.model.DiscoveryResponse;
import antivirus.services.ServicesStorage;
import certificate.install.CertificateInstaller;
import trust.TrustStoreProvider;

import javax.inject.Inject;

public final class ServicesDiscoveryConfigurator extends BaseDiscoveryConfigurator {

    private final ServicesStorage servicesStorage;

    @Inject
    public ServicesDiscoveryConfigurator(final ConnectionSettings connectionSettings,
                                         final CertificateInstaller certificateStorage,
                                         final ServicesStorage sotiServicesStorage,
                                         final TrustStoreProvider tlsSettingsProvider) {
        super(connectionSettings, certificateStorage, sotiServicesStorage, tlsSettingsProvider);
        // Kept here as well because the base class holds its reference to the same storage in a
        // private field.
        this.servicesStorage = sotiServicesStorage;
    }

    @Override
    public void applyDiscoveryResponse(final DiscoveryResponse discoveryResponse, final boolean applyProductionSettings) {
        // Runs before super, so the provisioning servers are already stored even if a later base
        // step throws.
        this.servicesStorage.setProvisioningServers(discoveryResponse.getEnrollmentServers());
        super.applyDiscoveryResponse(discoveryResponse, applyProductionSettings);
    }
}
