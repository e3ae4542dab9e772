/*
 * Persists certificates awaiting installation in the PendingCerts section of a SettingsStorage, as
 * Cert entries at indexes 1 to Count plus a Count key. Each entry is the Base64 of a UTF-8,
 * pipe-separated record in which the certificate, private key and chain are themselves Base64.
 * Adding appends at Count + 1 after dropping an existing entry with the same issuer and serial.
 * Removing deletes the first matching entry and shifts later ones down so the indexes stay
 * contiguous. Reads parse every stored entry into PendingCert values, defaulting fields that
 * shorter records lack.
 */
package certificate;

import com.google.common.base.Optional;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.codec.ByteUtils;
import app.util2.ParseUtils;
import app.util2.Preconditions2;
import app.util2.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class PendingCertStore {

    /**
     * Mode value used when a record carries no mode field; entries in this mode report isVisible
     * false, compared ignoring case.
     */
    public static final String SILENT_MODE = "silent";
    public static final String UI_MODE = "ui";
    /**
     * Field text must not contain this character. encodePending joins fields without escaping and
     * decoding splits on every occurrence, which would shift the later fields.
     */
    public static final char SEPARATOR = '|';
    public static final String CHARSET_NAME = "UTF-8";

    static final String SECTION_NAME = "PendingCerts";
    /**
     * Token positions in a decoded record; they must follow the append order in encodePending.
     */
    private static final int FIELD_ISSUER_DN = 0;
    private static final int FIELD_SERIAL_NUMBER = 1;
    private static final int FIELD_CERTIFICATE = 2;
    private static final int FIELD_CERTIFICATE_TYPE = 3;
    private static final int FIELD_DESCRIPTION = 4;
    private static final int FIELD_ALIAS = 5;
    private static final int FIELD_PRIVATE_KEY = 6;
    private static final int FIELD_CHAIN = 7;
    private static final int FIELD_MODE = 8;
    private static final int FIELD_USAGE = 9;

    /**
     * Holds the number of stored entries; when it is absent, readers treat the count as 0.
     */
    static final SettingsKey COUNT_KEY = SettingsKey.of(SECTION_NAME, "Count");
    /**
     * Base key for the entries, combined with withIndex to address positions 1 through Count.
     */
    static final SettingsKey CERT_KEY = SettingsKey.of(SECTION_NAME, "Cert");

    /**
     * The separator is escaped because a bare pipe means alternation in a regular expression.
     * Pattern.split drops trailing empty tokens, which is one reason readers check the token count
     * before indexing.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\" + SEPARATOR);

    private static final Logger LOG = LoggerFactory.getLogger(PendingCertStore.class);

    private final SettingsStorage storage;

    @Inject
    public PendingCertStore(SettingsStorage storage) {
        Preconditions2.checkNotNullWithMessage(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    /**
     * Applies the usage filter first. When the issuer DN contains a country or organization
     * component, only the serial number is compared; otherwise the issuer DN and serial must both
     * match exactly.
     */
    private static boolean matchesPending(String[] tokens, String issuerDN, String serialNumber, OptionalCertUsage usage) {
        boolean containsCountryOrOrganization = CertificateUtils.containsCountryOrOrganization(issuerDN);
        if (!matchesFilter(tokens, usage)) {
            return false;
        }
        return !containsCountryOrOrganization ?
                issuerDN.equals(tokens[FIELD_ISSUER_DN]) && serialNumber.equals(tokens[FIELD_SERIAL_NUMBER]) : serialNumber.equals(tokens[FIELD_SERIAL_NUMBER]);
    }

    /**
     * The certificate is Base64-encoded, all fields are joined with the separator, and the joined
     * text is UTF-8 encoded and Base64-encoded again. A null private key or chain becomes an empty
     * field, while a null description, alias or mode is appended by StringBuilder as the text
     * null. certificateType and usage must not be null.
     */
    protected static String encodePending(String issuerDN, String serialNumber, byte[] certificate, CertificateType certificateType, String description, String alias, byte[] pk, byte[] chain, String mode, CertificateUsage usage) throws UnsupportedEncodingException {

        String encodedCertificate = StringUtils.encodeBase64(certificate);

        String encodedData = StringUtils.encodeBase64
                (new StringBuilder()
                        .append(issuerDN)
                        .append(SEPARATOR)
                        .append(serialNumber)
                        .append(SEPARATOR)
                        .append(encodedCertificate)
                        .append(SEPARATOR)
                        .append(certificateType.asString())
                        .append(SEPARATOR)
                        .append(description)
                        .append(SEPARATOR)
                        .append(alias)
                        .append(SEPARATOR)
                        .append(Optional.fromNullable(pk).isPresent() ? StringUtils.encodeBase64(pk) : "")
                        .append(SEPARATOR)
                        .append(Optional.fromNullable(chain).isPresent() ? StringUtils.encodeBase64(chain) : "")
                        .append(SEPARATOR)
                        .append(mode)
                        .append(SEPARATOR)
                        .append(usage.getValue())
                        .toString()
                        .getBytes(CHARSET_NAME));

        return encodedData;
    }

    /**
     * A field beyond the token count is passed to the decoder as null. Any absent decode result
     * falls back to an empty array, so callers always get an array.
     */
    private static byte[] bytesAt(String[] tokens, int fieldKey) {
        String key = null;
        if (tokens.length > fieldKey) {
            key = tokens[fieldKey];
        }
        return StringUtils.decodeBase64(key).or(new byte[0]);
    }

    private static boolean matchesFilter(final String[] tokens, final OptionalCertUsage usage) {
        return usage.matchesUsage(readUsage(tokens));
    }

    /**
     * Text that is not an integer, or an integer that no CertificateUsage maps to, falls back to
     * USAGE_VPN_AND_APPS.
     */
    private static CertificateUsage parseUsage(String usage) {
        Optional<Integer> integerOptional = ParseUtils.parseInt(usage);
        if (integerOptional.isPresent()) {
            Optional<CertificateUsage> certificateUsageOptional = CertificateUsage.fromInteger(integerOptional.get());

            if (certificateUsageOptional.isPresent()) {
                return certificateUsageOptional.get();
            }
        }
        return CertificateUsage.USAGE_VPN_AND_APPS;
    }

    /**
     * Returns null only for a null input. The issuer, serial and type tokens are read without a
     * length check, so a record needs at least four fields.
     */
    private static PendingCert parseEntry(String enc) {
        if (enc == null) {
            return null;
        }
        try {
            String decoded = new String(StringUtils.decodeBase64(enc).or(new byte[0]), CHARSET_NAME);
            String[] tokens = SEPARATOR_PATTERN.split(decoded);
            int length = tokens.length;
            byte[] privateKey = bytesAt(tokens, FIELD_PRIVATE_KEY);
            byte[] chain = bytesAt(tokens, FIELD_CHAIN);
            byte[] certificate = bytesAt(tokens, FIELD_CERTIFICATE);
            // Missing trailing fields take defaults: alias null, description empty and mode
            // silent.
            String alias = length > FIELD_ALIAS ? tokens[FIELD_ALIAS] : null;
            String description = length > FIELD_DESCRIPTION ? tokens[FIELD_DESCRIPTION] : "";
            String mode = length > FIELD_MODE ? tokens[FIELD_MODE] : SILENT_MODE;
            CertificateUsage usage = readUsage(tokens);

            return new PendingCert(tokens[FIELD_ISSUER_DN]
                    , tokens[FIELD_SERIAL_NUMBER]
                    , certificate
                    , CertificateType.fromString(tokens[FIELD_CERTIFICATE_TYPE])
                    , description
                    , privateKey
                    , chain
                    , alias
                    , mode
                    , usage
            );
        } catch (UnsupportedEncodingException e) {
            LOG.error("UTF-8 is not supported. That's strange", e);
            // The encoding failure is rethrown unchecked, so callers such as loadAll stop instead
            // of skipping the entry.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A record with ten or more tokens has its usage parsed; shorter records default to
     * USAGE_VPN_AND_APPS.
     */
    private static CertificateUsage readUsage(String[] tokens) {
        CertificateUsage chosenUsage = CertificateUsage.USAGE_VPN_AND_APPS;

        if (tokens.length > FIELD_USAGE) {
            chosenUsage = parseUsage(tokens[FIELD_USAGE]);
        }
        return chosenUsage;
    }

    /**
     * Moves each entry from index pos+1 through count down by one. For pos 1 and count 3, entry 2
     * moves to 1 and entry 3 moves to 2, and index 3 ends up removed; the caller has already
     * lowered Count.
     */
    private void shiftEntries(int pos, int count) {
        while (++pos <= count) {
            StorageValue entry = storage.get(CERT_KEY.withIndex(pos));
            storage.remove(CERT_KEY.withIndex(pos));
            storage.put(CERT_KEY.withIndex(pos - 1), entry);
        }
    }

    public void add(String issuerDN, String serialNumber, byte[] certificate, CertificateType certificateType, String description, String alias, byte[] pk, byte[] chain, String mode) {
        addWithUsage(issuerDN, serialNumber, certificate, certificateType, description, alias, pk, chain, mode, CertificateUsage.USAGE_VPN_AND_APPS);
    }

    public void addWithUsage(String issuerDN, String serialNumber, byte[] certificate, CertificateType certificateType, String description, String alias, byte[] pk, byte[] chain, String mode, CertificateUsage usage) {
        // The duplicate check looks only for an entry with usage USAGE_VPN_AND_APPS, whatever
        // usage is being added, and removes it through that same usage.
        Optional<PendingCert> existentCert = find(issuerDN, serialNumber);
        if (existentCert.isPresent()) {
            removeWithUsage(issuerDN, serialNumber);
        }

        SettingsStorage localStore = this.storage;

        // With a stored Count of 2 the new entry goes to index 3 and Count becomes 3; with no
        // Count it goes to index 1.
        int nextIndex = localStore.get(COUNT_KEY).asInteger().or(0) + 1;

        try {
            String rawEncoded = encodePending(issuerDN, serialNumber, certificate, certificateType, description, alias, pk, chain, mode, usage);

            // The entry is written before Count is raised, so Count never covers an index that has
            // not been written.
            localStore.put(CERT_KEY.withIndex(nextIndex), StorageValue.of(rawEncoded));
            localStore.put(COUNT_KEY, StorageValue.of(nextIndex));
        } catch (UnsupportedEncodingException e) {
            LOG.error("UTF-8 is not supported. That's strange", e);
            throw new IllegalStateException(e);
        }
    }

    public synchronized void clear() {
        LOG.debug("delete the section from db");
        // Removing the whole section also drops Count, so later reads see zero entries.
        storage.removeSection(SECTION_NAME);
    }

    public Optional<PendingCert> find(String issuerDN, String serialNumber) {
        // PendingCert.matches compares usage by identity, so this finds only entries stored with
        // USAGE_VPN_AND_APPS.
        return findByUsage(issuerDN, serialNumber, CertificateUsage.USAGE_VPN_AND_APPS);
    }

    public Optional<PendingCert> findByUsage(String issuerDN, String serialNumber, CertificateUsage usage) {
        // Every call reloads and decodes all entries; the first match in index order is returned.
        List<PendingCert> pendingCerts = loadAll();
        for (PendingCert cert : pendingCerts) {
            if (cert.matches(issuerDN, serialNumber, usage)) {
                return Optional.of(cert);
            }
        }
        return Optional.absent();
    }

    public synchronized List<PendingCert> loadAll() {
        int count = storage.get(COUNT_KEY).asInteger().or(0);
        List<PendingCert> entries = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Indexes holding no string are skipped, so the list can be shorter than Count.
            PendingCert pendingCert = parseEntry(storage.get(CERT_KEY.withIndex(i)).asString().orNull());
            if (pendingCert != null) {
                entries.add(pendingCert);
            }
        }
        return entries;
    }


    public void remove(String issuerDN, String serialNumber) {
        // This method is not synchronized itself; the lock is taken in removeMatching.
        removeMatching(issuerDN, serialNumber, OptionalCertUsage.empty());
    }

    public synchronized void removeWithUsage(String issuerDN, String serialNumber) {
        removeMatching(issuerDN, serialNumber, OptionalCertUsage.of(CertificateUsage.USAGE_VPN_AND_APPS));
    }

    /**
     * Only the first matching entry in index order is removed before returning; later duplicates
     * stay. An entry that fails to decode as UTF-8 is logged and the scan continues.
     */
    public synchronized void removeMatching(String issuerDN, String serialNumber, OptionalCertUsage usage) {
        int count = storage.get(COUNT_KEY).asInteger().or(0);

        for (int i = 1; i <= count; ++i) {
            String enc = storage.get(CERT_KEY.withIndex(i)).asString().orNull();
            if (enc != null) {
                try {
                    String decoded = new String(StringUtils.decodeBase64(enc).or(new byte[0]), CHARSET_NAME);
                    String[] tokens = SEPARATOR_PATTERN.split(decoded);
                    if (matchesPending(tokens, issuerDN, serialNumber, usage)) {
                        storage.remove(CERT_KEY.withIndex(i));
                        // Count is lowered before shifting, but shiftEntries receives the old
                        // count, so it still reaches the last index.
                        storage.put(COUNT_KEY, StorageValue.of(count - 1));
                        shiftEntries(i, count);
                        LOG.debug("Pending CERT issuer:{} | serial:{} removed!", issuerDN, serialNumber);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    LOG.error("We don't support UTF8???", e);
                }
            }
        }
    }

    /**
     * Parsed pending record. Only the issuer DN, serial number, certificate and type are checked
     * for null at construction.
     */
    public static final class PendingCert {
        private final String issuerDn;
        private final String serialNumber;
        private final byte[] certificate;
        private final CertificateType certificateType;
        private final String description;
        private final byte[] privateKey;
        private final byte[] chain;
        private final String alias;
        private final String mode;
        private final CertificateUsage usage;

        PendingCert(String issuerDn, String serialNumber, byte[] certificate, CertificateType certificateType, String description, byte[] privateKey, byte[] chain, String alias, String mode, CertificateUsage usage) {
            Preconditions2.checkNotNullWithMessage(issuerDn, "issuerDn should not be null");
            Preconditions2.checkNotNullWithMessage(serialNumber, "serialNumber should not be null");
            Preconditions2.checkNotNullWithMessage(certificate, "certificate should not be null");
            Preconditions2.checkNotNullWithMessage(certificateType, "certificateType should not be null");

            this.issuerDn = issuerDn;
            this.serialNumber = serialNumber;
            this.certificate = ByteUtils.concat2(certificate);
            this.certificateType = certificateType;
            this.description = description;
            this.privateKey = ByteUtils.concat2(privateKey);
            this.chain = ByteUtils.concat2(chain);
            this.alias = alias;
            this.mode = mode;
            this.usage = usage;
        }

        public String getAlias() {
            return alias;
        }

        public byte[] getCertificate() {
            return ByteUtils.concat2(certificate);
        }

        public CertificateType getCertificateType() {
            return certificateType;
        }

        public CertificateUsage getUsage() {
            return usage;
        }

        public String getMode() {
            return mode;
        }

        public String getIssuerDn() {
            return issuerDn;
        }

        public String getDescription() {
            return description;
        }

        public byte[] getChain() {
            return ByteUtils.concat2(chain);
        }

        public byte[] getPrivateKey() {
            return ByteUtils.concat2(privateKey);
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        @Override
        public boolean equals(Object o) {
            // equals and hashCode both use the certificate, type, issuer DN, description, serial
            // number and usage. Alias, private key, chain and mode are ignored, so two entries
            // that differ only in those are equal.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PendingCert that = (PendingCert) o;

            if (!Arrays.equals(this.certificate, that.certificate)) return false;
            //noinspection SimplifiableIfStatement
            if (certificateType != null ? !certificateType.equals(that.certificateType) : that.certificateType != null)
                return false;
            if (issuerDn != null ? !issuerDn.equals(that.issuerDn) : that.issuerDn != null) return false;
            if (description != null ? !description.equals(that.description) : that.description != null) return false;
            if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
                return false;
            return usage != null ? usage.equals(that.usage) : that.usage == null;
        }

        @Override
        public int hashCode() {
            int result = issuerDn != null ? issuerDn.hashCode() : 0;
            result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
            result = 31 * result + (certificate != null ? Arrays.hashCode(certificate) : 0);
            result = 31 * result + (certificateType != null ? certificateType.hashCode() : 0);
            result = 31 * result + (description != null ? description.hashCode() : 0);
            result = 31 * result + (usage != null ? usage.hashCode() : 0);
            return result;
        }

        public boolean hasChain() {
            // A missing chain field decodes to an empty array, which counts as no chain.
            return chain != null && chain.length > 0;
        }

        public boolean isVisible() {
            // Any mode other than silent, in any letter case, makes the entry visible, including a
            // null mode.
            return !SILENT_MODE.equalsIgnoreCase(mode);
        }

        public boolean matches(String issuerName, String serialNumber, CertificateUsage usage) {
            // Unlike matchesPending, this always compares the issuer DN exactly. A null issuerName
            // or serialNumber throws NullPointerException.
            return issuerName.equals(this.issuerDn) && serialNumber.equals(this.serialNumber) && usage == this.usage;
        }
    }
}
