/*
 * Snapshot item that writes one entry per installed certificate under keys CERT1, CERT2 and so on,
 * each holding the certificate's storage key. The client certificate, when present, is written
 * under the next index. For example, two listed certificates and a client certificate give CERT1,
 * CERT2 and CERT3. A SecurityException while listing is logged, and entries already written
 * remain.
 */
package certificate;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.certificate.ClientCertificateManager;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import device.snapshot.SnapshotException;
import device.snapshot.SnapshotItem;

/**
 * Add certificate names to the snapshot
 */
public class CertificatePayloadHandler extends SnapshotItem {
    private static final String CERT_PREFIX = "CERT";
    private static final Logger LOG = LoggerFactory.getLogger(CertificatePayloadHandler.class);
    private final ClientCertificateManager settingsProvider;
    private final SettingsStorage policyProvider;
    private final CertificateRepository3 certificateManager;

    @Inject
    public CertificatePayloadHandler(CertificateRepository3 certificateManager, ClientCertificateManager settingsProvider, SettingsStorage policyProvider) {
        this.certificateManager = certificateManager;
        this.settingsProvider = settingsProvider;
        this.policyProvider = policyProvider;
    }

    /**
     * Nothing is written when no client certificate is configured.
     */
    private void addCertificateEntry(int certIndex, KeyValueStore entriesWriter) {
        Optional<CertificateMetadata> keyPairOptional = settingsProvider.getClientCertificate();
        if (keyPairOptional.isPresent()) {
            LOG.debug(" :{}", keyPairOptional.get());
            String keyString = keyPairOptional.get().toStorageKey();
            entriesWriter.putString(CERT_PREFIX + certIndex, keyString);
        }
    }

    private void addAllCertificates(KeyValueStore entryWriter) throws SnapshotException {
        int certIndex = 1;
        for (String alias : getCertificateAliases()) {
            entryWriter.putString(CERT_PREFIX + certIndex, alias);
            certIndex++;
        }
        // certIndex is already one past the last alias, so the client certificate never overwrites
        // an alias entry.
        addCertificateEntry(certIndex, entryWriter);
    }

    @Override
    public void add(KeyValueStore entryWriter) throws SnapshotException {
        LOG.debug("begin");
        try {
            addAllCertificates(entryWriter);
        } catch (SecurityException e) {
            LOG.error("Cannot get list of certificates. Probably not device admin", e);
        }
        LOG.debug("done");
    }

    /**
     * A null list from listCertificates yields an empty list rather than an error.
     */
    protected List<String> getCertificateAliases() throws SnapshotException {
        List<CertificateMetadata> certificateInfo = certificateManager.listCertificates();
        if (certificateInfo == null) {
            return Collections.emptyList();
        } else {
            List<String> aliases = new ArrayList<>(certificateInfo.size());
            // The "Certificates"/"IgnoreBeforeEpoch" setting defaults to false when absent or not
            // boolean.
            boolean ignoreBefore1970 = policyProvider.getValue(SettingsKey.of("Certificates", "IgnoreBeforeEpoch"))
                    .getBoolean().or(Boolean.FALSE);
            for (CertificateMetadata each : certificateInfo) {
                // A notBefore at or before 1970-01-01T00:00:00Z has a time of zero or less, and is
                // skipped when the setting is on.
                if (ignoreBefore1970 && each.getNotBefore().getTime() <= 0) {
                    continue;
                }
                aliases.add(each.toStorageKey());
            }
            return aliases;
        }
    }

    @Override
    public String getName() {
        // Also the prefix of every key this item writes.
        return CERT_PREFIX;
    }

    @Override
    public Set<String> getKeys() {
        // Keys are generated per certificate, so no fixed key set is declared.
        return Collections.emptySet();
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
