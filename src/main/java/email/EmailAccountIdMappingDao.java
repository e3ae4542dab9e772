/*
 * Reads and writes EmailAccountIdMapping rows in one table through the injected DatabaseHelper.
 * Every read turns its rows into objects with fromCursor, which parses the stored account_type
 * code back into an EmailType, and every cursor is closed in a finally block. Single-row lookups
 * return the first match, as a Guava Optional or, for findByMcId, as null; insert returns a copy
 * carrying the row id the database assigned.
 */
package email;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import app.database.DatabaseHelper;
import app.sqlite.RowCursor;
import app.stream.FluentStream;
import app.text.Joiner2;

public class EmailAccountIdMappingDao {
    /**
     * Appended to a column name to form a selection such as "mc_id = ?", so the value is passed as
     * a bound argument rather than written into the SQL text.
     */
    public static final String EQUALS_PLACEHOLDER = " = ?";
    private final DatabaseHelper database;

    private static final String TABLE_NAME = "email_account_id_mapping";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_MC_ID = "mc_id";
    private static final String COLUMN_ACCOUNT_TYPE = "account_type";
    private static final String COLUMN_NATIVE_ID = "native_id";
    private static final String COLUMN_USER_NAME = "user_name";
    private static final String COLUMN_EMAIL_ADDRESS = "email_address";

    @Inject
    public EmailAccountIdMappingDao(DatabaseHelper database) {
        this.database = database;
    }

    /**
     * Column indexes are looked up by name, so the query's column order does not matter;
     * account_type holds an intern code such as "P" and is parsed with EmailType.fromString.
     */
    private static EmailAccountIdMapping fromCursor(RowCursor cursor) {
        return new EmailAccountIdMappingBuilder()
                .withId(getLongColumn(cursor, COLUMN_ID))
                .withMobiControlId(getStringColumn(cursor, COLUMN_MC_ID))
                .withNativeId(getStringColumn(cursor, COLUMN_NATIVE_ID))
                .withUserName(getStringColumn(cursor, COLUMN_USER_NAME))
                .withAccountType(EmailType.fromString(getStringColumn(cursor, COLUMN_ACCOUNT_TYPE)))
                .withEmailAddress(getStringColumn(cursor, COLUMN_EMAIL_ADDRESS))
                .build();
    }

    /**
     * Only the first matching row is used; further rows with the same value are ignored, and no
     * row gives Optional.absent().
     */
    private Optional<EmailAccountIdMapping> findBy(String column, String value) {
        RowCursor cursor = null;
        try {
            cursor = database.getDatabase().query(TABLE_NAME, null, column + EQUALS_PLACEHOLDER, new String []{value});
            if (cursor.moveToNext()) {
                return Optional.of(fromCursor(cursor));
            }
            return Optional.absent();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static long getLongColumn(RowCursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    private static String getStringColumn(RowCursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }


    public void deleteAll() {
        database.getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Does nothing for a null mapping or an id of 0 or below, which is what a mapping has when it
     * never got a row id.
     */
    public void delete(EmailAccountIdMapping mapping) {
        if (database != null && mapping != null && mapping.getAccountId() > 0) {
            database.getDatabase().delete(TABLE_NAME, COLUMN_ID + EQUALS_PLACEHOLDER,
                    new String[]{String.valueOf(mapping.getAccountId())});
        }
    }

    /**
     * Same lookup as findBy on mc_id, but answers null instead of an absent Optional when no row
     * matches.
     */
    public  EmailAccountIdMapping findByMcId(String mcId) {
        RowCursor cursor = null;
        try {
            cursor = database.getDatabase().query(TABLE_NAME, null,
                    COLUMN_MC_ID + EQUALS_PLACEHOLDER, new String[]{mcId});
            if (cursor.moveToNext()) {
                return fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Collects into a HashSet whose equality ignores accountId, so rows that differ only in _id
     * come back as one mapping.
     */
    public Collection<EmailAccountIdMapping> findAll() {
        Set<EmailAccountIdMapping> totalAccounts = new HashSet<>();
        RowCursor cursor = null;
        try {
            cursor = database.getDatabase().query(TABLE_NAME, null, null, null);
            while (cursor.moveToNext()) {
                totalAccounts.add(fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalAccounts;
    }

    /**
     * Filters findAll by the given types and keys by mobiControlId; if several matches share one
     * mobiControlId, only one survives, chosen by HashSet iteration order. No types gives an empty
     * map.
     */
    public Map<String,EmailAccountIdMapping> getMapByAccountType(EmailType ...emailType) {
        Collection<EmailAccountIdMapping> accountIdMappingList = this.findAll();
        Map<String,EmailAccountIdMapping> resultMap = new HashMap<>();
        Set<EmailType> emailTypeSet = Sets.newHashSet(emailType);
        for (EmailAccountIdMapping entry : accountIdMappingList) {
            if (emailTypeSet.contains(entry.getAccountType())) {
                resultMap.put(entry.getMobiControlId(), entry);
            }
        }
        return resultMap;
    }

    /**
     * Find mapping object by email address
     * @param emailAddress: email address
     * @return mapping object
     */
    public Optional<EmailAccountIdMapping> findByEmailAddress(String emailAddress) {
        return findBy(COLUMN_EMAIL_ADDRESS, emailAddress);
    }

    public Optional<EmailAccountIdMapping> findByNativeId(String nativeId) {
        return findBy(COLUMN_NATIVE_ID, nativeId);
    }

    /**
     * Filters in SQL with one bound placeholder per type, e.g. POP and IMAP give "account_type in
     * (?,?)" with arguments {"P", "I"}; unlike findAll, equal rows are all kept.
     */
    public List<EmailAccountIdMapping> findByAccountTypes(EmailType ...emailTypes) {
        List<EmailAccountIdMapping> totalAccounts = new ArrayList<>();
        RowCursor cursor = null;
        String [] internCodes = FluentStream.of(emailTypes)
                .map(EmailType::getInternCode)
                .toArray(new String[0]);
        String placeholders = Joiner2
                .on(",")
                .join(Collections.nCopies(emailTypes.length, "?"));

        try {
            cursor = database.getDatabase().query(TABLE_NAME, null,
                    COLUMN_ACCOUNT_TYPE + " in (" + placeholders + ")",
                    internCodes);
            while (cursor.moveToNext()) {
                totalAccounts.add(fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalAccounts;
    }

    /**
     * accountType must be non-null because its intern code is stored. An id above 0 is written
     * into _id; otherwise _id is left out so the database assigns one.
     */
    public EmailAccountIdMapping insert(EmailAccountIdMapping emailAccountIdMapping) {
        Map<String, Object> values = new HashMap<>();
        if (emailAccountIdMapping.getAccountId() > 0) {
            values.put(COLUMN_ID, emailAccountIdMapping.getAccountId());
        }
        values.put(COLUMN_MC_ID, emailAccountIdMapping.getMobiControlId());
        values.put(COLUMN_NATIVE_ID, emailAccountIdMapping.getNativeId());
        values.put(COLUMN_ACCOUNT_TYPE, emailAccountIdMapping.getAccountType().getInternCode());
        values.put(COLUMN_USER_NAME, emailAccountIdMapping.getUserName());
        values.put(COLUMN_EMAIL_ADDRESS, emailAccountIdMapping.getEmailAddress());
        long id = database.getDatabase().insert(TABLE_NAME, "", values);

        // -1 is treated as a failed insert and reported as null; otherwise the result is the input
        // with accountId replaced by the new id.
        if (id == -1L) {
            return null;
        }
        return new EmailAccountIdMappingBuilder()
                .copyFrom(emailAccountIdMapping)
                .withId(id)
                .build();
    }

}
