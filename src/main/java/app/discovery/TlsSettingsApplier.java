/*
 * Writes the TLS flag straight to the trust store provider's common-criteria setting, the same
 * store BaseDiscoveryConfigurator.setTlsEnabled writes, without any discovery-response handling.
 */
package app.discovery;

import trust.TrustStoreProvider;

import javax.inject.Inject;

public final class TlsSettingsApplier implements TlsSettingsSetter {

    private final TrustStoreProvider tlsSettings;

    @Inject
    public TlsSettingsApplier(final TrustStoreProvider tlsSettingsProvider) {
        this.tlsSettings = tlsSettingsProvider;
    }

    @Override
    public void setTlsEnabled(boolean tlsEnabled) {
        this.tlsSettings.saveCommonCriteriaEnabled(tlsEnabled);
    }
}
