/*
 * Loads the Knox certificate trust settings from the KnoxCertTrust settings section. In that
 * section a count key gives the number of indexed Trusted or Untrusted entries, and each entry
 * holds an issuer;serial string. get reads both counts, parses each indexed entry through
 * CertificateIdentity.fromString and bundles the two resulting lists into a
 * KnoxCertificateTrustSettings.
 */
package net.quaritor.mobicontrol.knox.certificate;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * Gets the settings of the KNOX certificate trust
 */
public class KnoxCertificateTrustStorage {
    private static final String TRUST_SECTION = "KnoxCertTrust";
    private static final SettingsKey TRUSTED_COUNT = SettingsKey.of(TRUST_SECTION, "TrustedCount");
    private static final SettingsKey UNTRUSTED_COUNT = SettingsKey.of(TRUST_SECTION, "UntrustedCount");
    private static final SettingsKey TRUSTED = SettingsKey.of(TRUST_SECTION, "Trusted");
    private static final SettingsKey UNTRUSTED = SettingsKey.of(TRUST_SECTION, "Untrusted");

    private final SettingsStorage storage;

    @Inject
    public KnoxCertificateTrustStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    public KnoxCertificateTrustSettings get() {
        // A missing count reads as 0, so an absent section yields two empty lists.
        int trustedCount = storage.find(TRUSTED_COUNT).optionalInt().or(0);
        int untrustedCount = storage.find(UNTRUSTED_COUNT).optionalInt().or(0);
        List<CertificateIdentity> trustList = new ArrayList<>(trustedCount);
        List<CertificateIdentity> untrustList = new ArrayList<>(untrustedCount);

        for (int i = 0; i < trustedCount; i++) {
            Optional<CertificateIdentity> certId = CertificateIdentity.fromString(storage.find(TRUSTED.withIndex(i))
                    .optionalString().or(""));
            // A missing entry becomes an empty string, which fromString rejects, so missing or
            // malformed indices are skipped. With TrustedCount 3 and index 1 absent, the trusted
            // list holds two identities.
            if (certId.isPresent()) {
                trustList.add(certId.get());
            }
        }
        for (int i = 0; i < untrustedCount; i++) {
            Optional<CertificateIdentity> certId = CertificateIdentity.fromString(storage.find(UNTRUSTED.withIndex(i))
                    .optionalString().or(""));
            if (certId.isPresent()) {
                untrustList.add(certId.get());
            }
        }

        return new KnoxCertificateTrustSettings(trustList, untrustList);
    }
}
