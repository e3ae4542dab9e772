/*
 * Persists certificate metadata and content blobs in a database table, and keeps each
 * certificate's password in a separate encrypted file store keyed by a hash of serial number plus
 * issuer. Rows are found by issuer and serial through WHERE_ISSUER_SERIAL, or by serial alone with
 * an issuer comparison to choose among several rows; fromCursor turns any such row back into
 * metadata. A row is first created by update, which inserts the metadata and carries over any
 * existing content. save then attaches content to that row and stores the password. The hashed key
 * links the table to the file store, and an upgrade message moves passwords from the older
 * unhashed keys.
 */
package certificate;

import com.google.common.base.Optional;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.sqlite.RowCursor;
import app.util2.Password;
import app.util2.Preconditions2;
import app.util2.StringUtils;
import app.database.DatabaseHelper;
import storage.SecureFileStorage;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Subscriber
public class CertificateDataSource implements CertificateRepository2, CertificateStore2 {

    /**
     * Placeholders are bound in order, issuer first and serial second, which is the order
     * issuerSerialArgs produces; swapping either side would break every lookup, update and delete
     * that uses this clause.
     */
    static final String WHERE_ISSUER_SERIAL = Columns.ISSUER + " = ? AND " + Columns.SERIAL + " = ?";
    private static final Logger LOG = LoggerFactory.getLogger(CertificateDataSource.class);
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Metadata columns only; the content blob is excluded here and read separately through
     * CONTENT_COLUMNS, while fromCursor needs every one of these in its cursor.
     */
    private static final String[] COLUMNS = {
            Columns.ALIAS,
            Columns.SUBJECT,
            Columns.ISSUER,
            Columns.NOT_AFTER,
            Columns.NOT_BEFORE,
            Columns.SERIAL,
            Columns.ORIGIN
    };
    private static final String[] CONTENT_COLUMNS = { Columns.CONTENT };
    private static final int SINGLE_RESULT = 1;

    private final DatabaseHelper databaseHelper;
    private final SecureFileStorage fileStore;

    /**
     * Instantiates a new Certificate data source.
     *
     * @param databaseHelper open helper
     * @param fileStore file storage for keeping passwords in encrypted form
     */
    @Inject
    public CertificateDataSource(final DatabaseHelper databaseHelper, final SecureFileStorage fileStore) {
        this.fileStore = fileStore;

        // Only the database helper is checked for null; the file store is assigned as given.
        Preconditions2.checkNotNullWithMessage(databaseHelper, "databaseHelper parameter can't be null.");
        this.databaseHelper = databaseHelper;
    }

    /**
     * Maps metadata to column values for an insert: dates go in as epoch milliseconds and the
     * origin as its int value, which fromCursor reverses with new Date and
     * CertificateOrigin.fromInt. Content is not included.
     */
    static Map<String, Object> toContentValues(final CertificateMetadata data) {
        final Map<String, Object> values = new HashMap<>();
        values.put(Columns.ALIAS, data.getAlias());
        values.put(Columns.SUBJECT, data.getSubjectDn());
        values.put(Columns.ISSUER, data.getIssuerDn());
        values.put(Columns.SERIAL, data.getSerialNumber());
        values.put(Columns.NOT_BEFORE, data.getNotBefore().getTime());
        values.put(Columns.NOT_AFTER, data.getNotAfter().getTime());
        values.put(Columns.ORIGIN, data.getOrigin().intValue());
        return values;
    }

    /**
     * Scans the remaining rows and returns the first whose stored issuer equals the given DN, or
     * null if none does. When the DN has no country or organization part, the stored issuer is
     * also compared after normalizeSubject.
     */
    private static CertificateMetadata findMatching(final RowCursor rawCursor, final String subjectDn) {
        final boolean hasCountryOrOrganization = CertificateUtils.containsCountryOrOrganization(subjectDn);

        while (rawCursor.moveToNext()) {
            final String rawIssuer = rawCursor.getString(rawCursor.getColumnIndex(Columns.ISSUER));
            if (!hasCountryOrOrganization && CertificateUtils.sameValues(subjectDn, CertificateUtils.normalizeSubject(rawIssuer)) ||
                    CertificateUtils.sameValues(subjectDn, rawIssuer)) {

                return fromCursor(rawCursor);
            }
        }

        return null;
    }

    /**
     * Gets certificate metadata values from a row cursor.
     *
     * @param cursor cursor positioned on a row with certificate metadata fields
     * @return metadata object representing a certificate from DB
     */
    public static CertificateMetadata fromCursor(final RowCursor cursor) {
        // Columns are looked up by name, so the cursor must have been queried with all of COLUMNS;
        // the two dates are read back from millisecond longs.
        return new CertificateMetadata(
                cursor.getString(cursor.getColumnIndex(Columns.ALIAS)),
                cursor.getString(cursor.getColumnIndex(Columns.SERIAL)),
                cursor.getString(cursor.getColumnIndex(Columns.SUBJECT)),
                cursor.getString(cursor.getColumnIndex(Columns.ISSUER)),
                new Date(cursor.getLong(cursor.getColumnIndex(Columns.NOT_BEFORE))),
                new Date(cursor.getLong(cursor.getColumnIndex(Columns.NOT_AFTER))),
                CertificateOrigin.fromInt(cursor.getInt(cursor.getColumnIndex(Columns.ORIGIN)))
        );
    }

    private static String[] issuerSerialArgs(final CertificateMetadata metadata) {
        return new String[] {
                metadata.getIssuerDn(),
                metadata.getSerialNumber()
        };
    }

    private static final int STORED_VERSION = 154460000;

    /**
     * File-store key, the decimal hashCode of serial followed by issuer DN. For serial "1" and
     * issuer "a" the string is "1a", which hashes to 49 * 31 + 97 = 1616, so the key is "1616".
     * Save, delete and both password reads must derive it the same way.
     */
    private String hashKey(final CertificateMetadata metadata) {
        final String key = metadata.getSerialNumber() + metadata.getIssuerDn();
        return Integer.toString(key.hashCode());
    }

    /**
     * Unhashed form of the key, used only as the source name when passwords are renamed on
     * upgrade.
     */
    private String rawKey(final CertificateMetadata metadata) {
        return metadata.getSerialNumber() + metadata.getIssuerDn();
    }

    /**
     * Returns a copy so callers can't change the shared array used by the queries here.
     */
    public static String[] getColumns() {
        return Arrays.copyOf(COLUMNS, COLUMNS.length);
    }

    @Override
    public List<CertificateMetadata> getCertificates() {
        LOG.debug("begin");
        final List<CertificateMetadata> result = new ArrayList<>();

        // No filter is given, so every row in the table comes back as metadata; content is not
        // read.
        try (final RowCursor rawCursor = databaseHelper.getDatabase().queryGrouped(
                Columns.TABLE_NAME,
                COLUMNS,
                null,   // where
                null,   // where args
                null,   // group by
                null,   // having
                Columns.ALIAS)) {
            while (rawCursor.moveToNext()) {
                result.add(fromCursor(rawCursor));
            }
        }

        LOG.debug("end. result = {}", result);
        return result;
    }

    /**
     * Stores the password under the hashed key first, then writes content into the row matching
     * issuer and serial. This is an update, not an insert: if update has not created the row yet,
     * no row changes, but the password is still kept.
     */
    @Override
    public void save(final CertificateMetadata meta, final byte[] content, final String password) {
        final Map<String, Object> values = new HashMap<>();
        values.put(Columns.CONTENT, content);

        final String key = hashKey(meta);

        fileStore.store(password.getBytes(UTF8), key);

        databaseHelper.getDatabase().update(Columns.TABLE_NAME, values, WHERE_ISSUER_SERIAL, issuerSerialArgs(meta));
    }

    @Override
    public void delete(final CertificateMetadata meta) {
        // Removes the row, then the password under the same hashed key; both are derived from the
        // metadata's issuer and serial.
        databaseHelper.getDatabase().delete(
                Columns.TABLE_NAME,
                WHERE_ISSUER_SERIAL,
                issuerSerialArgs(meta));

        final String key = hashKey(meta);
        fileStore.remove(key);
    }

    @Override
    public void clear() {
        // Empties the table only; passwords in the file store are left in place.
        databaseHelper.getDatabase().delete(Columns.TABLE_NAME, null, null);
    }

    @Override
    public void update(final CertificateMetadata meta) {
        final Map<String, Object> values = toContentValues(meta);

        // Finds an existing row by normalized issuer and serial so that its content blob can be
        // copied into the new values; without this step the inserted row would carry no content.
        final CertificateMetadata stored = getCertificateByAliasAndType(
                CertificateUtils.normalizeSubject(meta.getIssuerDn()),
                meta.getSerialNumber());

        if (stored != null) {
            final byte[] content = getContent(stored);
            if (content != null) {
                values.put(Columns.CONTENT, content);
            }
        }

        databaseHelper.getDatabase().insert(Columns.TABLE_NAME, null, values);
    }

    @Override
    public byte[] getContent(final CertificateMetadata meta) {
        try (final RowCursor rawCursor = databaseHelper.getDatabase().queryAll(
                Columns.TABLE_NAME,
                CONTENT_COLUMNS,
                WHERE_ISSUER_SERIAL, issuerSerialArgs(meta),
                null, null, null, null)) {
            // Only the first matching row is read; null is returned when none matches, and the
            // blob itself may also be null.
            if (rawCursor.moveToFirst()) {
                return rawCursor.getBlob(rawCursor.getColumnIndex(Columns.CONTENT));
            }
        }

        return null;
    }

    @Override
    public Optional<String> findCertificatePath(final String issuerDn, final String serial) {
        final CertificateMetadata metaData = getCertificateByAliasAndType(issuerDn, serial);
        if (metaData == null) {
            return Optional.absent();
        }

        // The alias serves as the path; absent when no row has the serial or, among several, none
        // matches the issuer.
        return Optional.of(metaData.getAlias());
    }

    @Override
    public String getPassword(final CertificateMetadata meta) {
        final String key = hashKey(meta);
        final byte[] encrypted = fileStore.read(key);
        if (encrypted == null) {
            return null;
        }
        // Decoded as UTF-8, the same charset save used to encode it.
        return new String(encrypted, UTF8);
    }

    @Override
    public CertificateMetadata getCertificateByAlias(final String alias) {
        try (final RowCursor rawCursor = databaseHelper.getDatabase().query(
                Columns.TABLE_NAME,
                COLUMNS,
                Columns.ALIAS + " = ?",
                new String[]{alias})) {

            // No rows gives null; with several rows for one alias, only the first is returned.
            if (rawCursor.getCount() == 0) {
                return null;
            }

            if (rawCursor.moveToNext()) {
                return fromCursor(rawCursor);
            }
        }

        return null;
    }

    @Override
    public Password getCredentials(final CertificateMetadata meta) {
        final String key = hashKey(meta);
        final byte[] encrypted = fileStore.read(key);

        if (encrypted == null) {
            return null;
        }

        try {
            // The temporary chars are wiped once the Password has been built from them. The byte
            // buffer is wiped in finally on every path, including a decoding failure, which is
            // logged and yields null.
            final char[] decrypted = StringUtils.decodeChars(encrypted);
            final Password password = Password.fromChars(decrypted);
            StringUtils.clearChars(decrypted);
            return password;
        } catch (final CharacterCodingException e) {
            LOG.error("Failed to decode password's decrypted bytes", e);
            return null;
        } finally {
            StringUtils.clearBytes(encrypted);
        }
    }

    @Override
    public CertificateMetadata getCertificateByAliasAndType(final String subjectDn, final String serialNumber) {
        // Without a serial there is nothing to query by, so null is returned at once.
        if (serialNumber == null) {
            return null;
        }

        try (final RowCursor rawCursor = databaseHelper.getDatabase().query(
                Columns.TABLE_NAME,
                COLUMNS,
                Columns.SERIAL + " = ?",
                new String[] {serialNumber})) {

            final int count = rawCursor.getCount();
            if (count == 0) {
                return null;
            }

            Optional<CertificateMetadata> maybeResult = Optional.absent();
            // A single row for the serial is returned without checking its issuer. With several
            // rows, for example serial "01" from two issuers, findMatching picks the row whose
            // issuer matches subjectDn, or null if none does.
            if (count == 1) {
                if (rawCursor.moveToNext()) {
                    maybeResult = Optional.of(fromCursor(rawCursor));
                }
            } else {
                maybeResult = Optional.fromNullable(findMatching(rawCursor, subjectDn));
            }

            return maybeResult.orNull();
        }
    }

    /**
     * Moves stored passwords from the raw key to the hashed key when upgrading from an older version.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED"))
    protected void onAgentUpgraded(Message2 message) {
        // At or below STORED_VERSION, each listed certificate's password is renamed from rawKey to
        // hashKey so that getPassword and getCredentials can find it under the new key.
        if (message.getExtras().getInt("storedVersion") <= STORED_VERSION) {
            for (final CertificateMetadata meta : getCertificates()) {
                fileStore.rename(rawKey(meta), hashKey(meta));
            }
        }
    }

    /**
     * Table and column names shared by WHERE_ISSUER_SERIAL, toContentValues and every query here;
     * CONTENT holds the certificate blob.
     */
    public static final class Columns {
        public static final String TABLE_NAME = "certificate_inventory";
        public static final String ALIAS = "alias";
        public static final String SUBJECT = "subject";
        public static final String ISSUER = "issuer";
        public static final String SERIAL = "serial";
        public static final String NOT_BEFORE = "not_before";
        public static final String NOT_AFTER = "not_after";
        public static final String ORIGIN = "origin";
        public static final String CONTENT = "content";

        private Columns() { }
    }
}
