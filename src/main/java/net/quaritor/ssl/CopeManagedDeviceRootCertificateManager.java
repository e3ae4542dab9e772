package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.ShebangException;

import app.prefs.AfwPreferences;

import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.ClientAuthPKI;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;

import bramemex.ConnectionSettingsStore;

import afw.cope.CopeService;

/**
 * COPE managed device implementation of root certificate manager.
 */
@Subscriber
public class CopeManagedDeviceRootCertificateManager extends RootCertificateManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceRootCertificateManager.class);

    /**
     * Channel to the inside (profile) agent. Certificates and the reload command are passed
     * through it.
     */
    private final CopeService profileService;
    private final AfwPreferences afwPreferences;
    private final SettingsStorage settingsStorage;

    /**
     * Reference to the constructor, which is decorated with {@link Inject} annotation.
     *
     * @param certificateStorage                certificate storage
     * @param keyStorePasswordProvider          key store password provider
     * @param deploymentServerCertStore         trusted certificate store for deployment server
     * @param appCatalogCertStore               trusted certificate store for appcatalog server
     * @param mobicontrolCertStore              trusted certificate store for mobicontrol server
     * @param enterpriseCertStore               trusted certificate store for enterprise server
     * @param clientAuthCertStore               client authentication certificate store
     * @param backupConnectionSettingsStore     backup connection settings store
     * @param profileService                    {@link CopeService} instance
     * @param afwPreferences                    {@link AfwPreferences} instance
     * @param settingsStorage                   {@link SettingsStorage} instance
     */
    @Inject
    public CopeManagedDeviceRootCertificateManager(final RootCertificateStorage certificateStorage,
                                                   final KeyStorePasswordProvider keyStorePasswordProvider,
                                                   @DeploymentServerUserTrustedPKI CertificateStore deploymentServerCertStore,
                                                   @AppCatalogUserTrustedPKI CertificateStore appCatalogCertStore,
                                                   @MobiControlPKI CertificateStore mobicontrolCertStore,
                                                   @EnterprisePKI CertificateStore enterpriseCertStore,
                                                   @ClientAuthPKI CertificateStore clientAuthCertStore,
                                                   ConnectionSettingsStore backupConnectionSettingsStore,
                                                   CopeService profileService,
                                                   AfwPreferences afwPreferences,
                                                   SettingsStorage settingsStorage)
    {
        super(certificateStorage, keyStorePasswordProvider,
                deploymentServerCertStore, appCatalogCertStore,
                mobicontrolCertStore, enterpriseCertStore, clientAuthCertStore,
                backupConnectionSettingsStore);
        this.profileService = profileService;
        this.afwPreferences = afwPreferences;
        this.settingsStorage = settingsStorage;
    }

    /**
     * Sends all certificates of the given settings section to the inside agent.
     *
     * @param category Certificate category. If its section is empty, nothing is sent.
     */
    private void sendCertInfoToProfileAgent(final String category)
    {
        SettingsSection section = settingsStorage.getSection(category);

        // An empty section returns early, so nothing is sent for it.
        if (section.size() == 0)
        {
            LOGGER.info("empty, nothing to send to profile agent for certs section[{}]", category);
            return;
        }

        //iterate entries in the cert section.
        for (String alias : section.getKeys())
        {
            // Entries with no string value are skipped without logging.
            Optional<String> sValue = section.getEntry(alias).getStringValue();
            if (sValue.isPresent())
            {
                String certificateData = sValue.get();
                // Called once per alias with category, alias and certificate text. Its return
                // value is not used.
                profileService.isSettingValid(category, alias, certificateData);
            }
        }
    }

    /*
     * Overridden method for Cope managed device
     */
    @Override
    public void importCertificatesFromSettingsStorage()
    {
        // Send MobiControl and Enterprise CA certs to profile agent.
        if (afwPreferences.hasProfileAgent())
        {
            // we do not care if certificate changed or not - we are just syncing it on inside side
            sendCertInfoToProfileAgent("MCCAs");
            sendCertInfoToProfileAgent("EntCAs");

            // Ask the inside agent to reload its root CAs
            try
            {
                // Sent after both sections, so the inside agent reloads with the full set just
                // sent.
                profileService.installApps(new String[]{"__reloadrootca"});
            }
            catch (ShebangException e)
            {
                // A failed reload is only logged and not rethrown, so the base import below still
                // runs.
                LOGGER.debug("Failed to reload root ca for inside agent",e);
            }
        }
        // Runs on every import, with or without a profile agent, and after the sync to the inside
        // agent.
        super.importCertificatesFromSettingsStorage();
    }
}
