/*
 * Reads and writes the root certificate settings: numbered certificate entries in the MCCAs and
 * EntCAs sections, a legacy single root CA under Comm, the TLS mode and the user-trusted flag. The
 * import methods turn a section into a list of non-empty certificate strings, which
 * RootCertificateManager loads into key stores. Backup serializes each certificate section into
 * one KeyValueStore string keyed by section name, and restore parses that string back entry by
 * entry. storeAllCertificates rebuilds the MC section and clear wipes both sections.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.KeyValueStore;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.backup.BackupStorage;

import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.CommConstants;

public class RootCertificateStorage {

    /**
     * Bits 1, 2 and 4 combined, which is 7; getTlsMode returns this when no mode is stored.
     */
    static final int ALL_TLS_MODES = 1 | 1 << 1 | 1 << 2;

    private static final String CA_PREFIX = "CA";
    /**
     * CA1 is the key setCerts gives the first non-empty certificate, so storeRootCaForInstaller
     * writes to the same slot.
     */
    private static final String ROOT_CERTIFICATION = CA_PREFIX + "1";
    /**
     * These names must match the strings RootCertificateManager passes to backupSection.
     */
    public static final String MC_ROOT_CERT_SECTION = "MCCAs";
    public static final String ENT_ROOT_CERT_SECTION = "EntCAs";
    static final String TLS_MODE = "TLSMode";

    public static final SettingsKey LEGACY_FULL_COMM_ROOT_CA_CERT = SettingsKey.of("Comm", "RootCA_Cert");
    static final SettingsKey TLS_MODE_STORAGE_KEY = SettingsKey.of("Comm", "TLSMode");
    private static final SettingsKey USER_TRUSTED_KEY = SettingsKey.of("Comm", "userTrusted");


    private static final Logger LOGGER = LoggerFactory.getLogger(RootCertificateStorage.class);

    private final SettingsStorage storage;

    @Inject
    public RootCertificateStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Each entry's string value, or null if it has none, is written under its key. The whole store
     * is saved as one string named after the section, which restoreSection reads back.
     */
    private void backupSection(final String sectionName, final BackupStorage backupStorage) {
        final SettingsSection section = storage.getSection(sectionName);
        final KeyValueStore kvs = new KeyValueStore();
        for (final String key : section.getKeys()) {
            final StorageValue value = section.getEntry(key);
            kvs.putString(key, value.asString().orNull());
        }
        backupStorage.put(section.getSectionName(), kvs.toString());
    }

    private List<String> importCerts(final String section) {
        final SettingsSection settingsSection = storage.getSection(section);
        final List<String> certs = new ArrayList<String>();

        // An empty section gives an empty list, which lets the manager skip resetting its stores.
        if (settingsSection.size() == 0) {
            LOGGER.info("empty, nothing to import.  Keeping previous certs section[{}]", section);
            return certs;
        }

        for (final String key : settingsSection.getKeys()) {
            final StorageValue value = settingsSection.getEntry(key);
            final String certificate = value.asString().orNull();
            // Empty values are dropped, so the list can be shorter than the section.
            if(!StringUtils.isEmpty(certificate)){
                certs.add(certificate);
            }

        }

        return certs;
    }

    private void restoreSection(final String sectionName, final BackupStorage backupStorage) {
        // A missing backup entry leaves the section untouched.
        final Optional<String> fetched = Optional.fromNullable(backupStorage.getString(sectionName));
        if (fetched.isPresent()) {
            final KeyValueStore kvs = new KeyValueStore(fetched.get());
            // Entries are written over the current section without deleting it first, so keys
            // absent from the backup keep their values.
            for (final Map.Entry<String, Object> entry : kvs.getMap().entrySet()) {
                final SettingsKey key = SettingsKey.of(sectionName, entry.getKey());
                final StorageValue value = StorageValue.of((String) entry.getValue());
                storage.setValue(key, value);
            }
        }
    }

    /**
     * The counter rises only for stored certificates, so empty entries leave no gaps. For {"a",
     * "", "b"} the keys are CA1=a and CA2=b.
     */
    private void setCerts(final String section, final String nameToTag, final String[] certs) {
        int certCount = 1;
        for (String cert : certs) {
            if (StringUtils.isEmpty(cert)) {
                continue;
            }

            storage.setValue(SettingsKey.of(section, nameToTag + certCount), StorageValue.of(cert));

            certCount++;
        }
    }

    private void setLegacyRootCa(final String cert) {
        final StorageValue value = StorageValue.of(cert);
        storage.setValue(LEGACY_FULL_COMM_ROOT_CA_CERT, value);
    }

    public void backup(final BackupStorage backupStorage) {
        // The legacy root CA is saved only when present. The TLS mode is always saved and falls
        // back to 7 when unset.
        final Optional<String> value = storage.getValue(LEGACY_FULL_COMM_ROOT_CA_CERT).asString();
        if (value.isPresent()) {
            backupStorage.put(LEGACY_FULL_COMM_ROOT_CA_CERT.getGroup(), value.or(""));
        }
        backupStorage.putInt2(TLS_MODE_STORAGE_KEY.getGroup(), getTlsMode());

        backupSection(MC_ROOT_CERT_SECTION, backupStorage);
        backupSection(ENT_ROOT_CERT_SECTION, backupStorage);

    }

    /**
     * Leaves the legacy root CA and the user-trusted flag in place.
     */
    public void clear() {
        storage.deleteSection(ENT_ROOT_CERT_SECTION);
        storage.deleteSection(MC_ROOT_CERT_SECTION);
        storage.deleteKey(TLS_MODE_STORAGE_KEY);
    }

    public List<String> getEnterpriseRootCertsFromStorage() {
        return importCerts(ENT_ROOT_CERT_SECTION);
    }

    public List<String> getMcRootCertsFromStorage() {
        return importCerts(MC_ROOT_CERT_SECTION);
    }

    /**
     * Returns null when the key is absent. When it is present, the key is deleted before
     * returning, so a second call returns null.
     */
    public String getRootCaAndDelete() {
        final Optional<String> value = storage.getValue(LEGACY_FULL_COMM_ROOT_CA_CERT).asString();
        if (value.isPresent()) {
            storage.deleteKey(LEGACY_FULL_COMM_ROOT_CA_CERT);
        }
        return value.orNull();
    }

    public int getTlsMode() {
        // Reads CommConstants.TLS_MODE_SETTING and falls back to ALL_TLS_MODES (7).
        return storage.getValue(CommConstants.TLS_MODE_SETTING).asInteger().or(ALL_TLS_MODES);
    }

    public boolean isUserTrusted() {
        return storage.getValue(USER_TRUSTED_KEY).asBoolean().or(false);
    }

    public void restore(final BackupStorage backupStorage) {
        final Optional<String> fetched = Optional.fromNullable(backupStorage.getString(LEGACY_FULL_COMM_ROOT_CA_CERT.getGroup()));
        if (fetched.isPresent()) {
            setLegacyRootCa(fetched.get());
        }
        // The TLS mode is restored only when the backup holds its key, so a backup without it
        // keeps the current mode.
        if (backupStorage.contains(TLS_MODE_STORAGE_KEY.getGroup())) {
            setTlsMode(backupStorage.getInt(TLS_MODE_STORAGE_KEY.getGroup()));
        }
        restoreSection(MC_ROOT_CERT_SECTION, backupStorage);
        restoreSection(ENT_ROOT_CERT_SECTION, backupStorage);
    }

    void setTlsMode(final int mode) {
        storage.setValue(CommConstants.TLS_MODE_SETTING, StorageValue.of(mode));
    }

    public void setUserTrusted(final boolean userTrusted) {
        storage.setValue(USER_TRUSTED_KEY, StorageValue.of(userTrusted));
    }

    /**
     * clear runs first, so the previous MC and enterprise sections and the TLS mode key are gone
     * before the new list is written to MCCAs.
     */
    public void storeAllCertificates(final String[] certs) {
        clear();

        storage.setValue(SettingsKey.of("Comm", "TLS"), StorageValue.of(1));
        setCerts(MC_ROOT_CERT_SECTION, CA_PREFIX, certs);
    }

    /**
     * Unlike storeAllCertificates, nothing is cleared here: only CA1 is overwritten and other MC
     * entries remain.
     */
    public void storeRootCaForInstaller(final String cert) {
        final StorageValue value = StorageValue.of(cert);
        storage.setValue(SettingsKey.of("Comm", "TLS"), StorageValue.of(1));
        storage.setValue(SettingsKey.of(RootCertificateStorage.MC_ROOT_CERT_SECTION, ROOT_CERTIFICATION), value);
    }
}
