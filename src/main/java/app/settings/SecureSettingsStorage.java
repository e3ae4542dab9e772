/*
 * Stores settings as rows of one SQL table, each holding a dotted name that splits into section
 * and key, plus a string value, and implements SettingsStorage on top of it. Writes go through
 * updateValue, which upserts a row and encrypts names that pass isEncryptedKey. Reads go through
 * readDecryptedValue, which decrypts those names and rewrites rows still in a legacy format.
 * Section queries are LIKE clauses with the escaped section name as the bind argument, and decoded
 * byte arrays are wiped once they have been turned into strings or passwords.
 */
package app.settings;

import static app.settings.SettingsTable.COLUMN_NAME;
import static app.settings.SettingsTable.COLUMN_VALUE;
import static app.settings.SettingsTable.TABLE_NAME;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import app.database.DatabaseHelper;
import app.sqlite.Database;
import app.sqlite.RowCursor;
import app.util2.Password;
import app.util2.Preconditions2;
import app.util2.StringUtils;

import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureSettingsStorage implements SettingsStorage {

    static final String WIFI_PASSWORD_KEY = "Wifi.PW";
    private static final String RESET_TOKEN_KEY = "RESET_TOKEN.TOKEN";
    /**
     * This is the limit passed to split, so a name breaks only at its first dot: a.b.c becomes
     * section a with key b.c.
     */
    private static final int SETTING_KEY_PARTS = 2;
    private static final Logger LOG = LoggerFactory.getLogger(SecureSettingsStorage.class);
    // Captures the escape char and the LIKE wildcards so that they can be escaped
    private static final String ESCAPE_PATTERN = "([" + Pattern.quote("\\") + "_%])";

    static final String ESCAPE_CHAR = "\\";
    /**
     * Prefixes each captured character with the escape char, so a_b%c becomes a\_b\%c and
     * underscores and percent signs in a section name match literally.
     */
    private static final String ESCAPE_REPLACEMENT = Matcher.quoteReplacement(ESCAPE_CHAR) + "$1";

    // This clause matches any key that begins with the given argument.
    private static final String LIKE_ALL_CLAUSE = likeClause("%");

    // This clause matches only keys of the given section, i.e. the section name followed by a . char.
    static final String LIKE_SECTION_CLAUSE = likeClause(".%");

    // This clause matches only keys that begin with the given argument and contain a . char after it.
    static final String LIKE_QUALIFIED_CLAUSE = likeClause("%.%");

    static final String NAME_WHERE_CLAUSE = COLUMN_NAME + " = ?";

    private final DatabaseHelper databaseHelper;
    private final ValueEncryptorFactory encryptorFactory;

    @Inject
    public SecureSettingsStorage(
            DatabaseHelper databaseHelper,
            ValueEncryptorFactory encryptorFactory) {

        Preconditions2.checkNotNullWithMessage(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;
        this.encryptorFactory = encryptorFactory;
    }

    /**
     * Builds name LIKE ? || 'pattern' ESCAPE '\'. In SQLite, || binds tighter than LIKE, so the
     * escaped argument is joined to the fixed suffix before matching. With the argument Wifi, the
     * section clause matches Wifi.PW but not Wifi2.PW, while the qualified clause matches both.
     */
    private static String likeClause(@NotNull final String pattern) {
        return COLUMN_NAME + " LIKE ? || " +
                "'" + pattern + "' ESCAPE '" + ESCAPE_CHAR + "'";
    }

    private static String toUtf8String(final byte[] bytes) {
        return new String(bytes, UTF_8);
    }

    private static String[] escapeLikeArgs(@NotNull final String sectionName) {
        return new String[]{sectionName.replaceAll(ESCAPE_PATTERN, ESCAPE_REPLACEMENT)};
    }

    /**
     * Groups rows by the part of their name before the first dot. A prefix query for Wi therefore
     * returns one section per actual name, such as Wifi and WiX, not one section named after the
     * prefix. A dotless name, reachable through getAllSections, becomes a section named after the
     * whole name with one entry under the empty key.
     */
    private List<SettingsSection> readSections(@NotNull final RowCursor cursor) {
        final Map<String, SettingsSection> sectionMap = new ConcurrentHashMap<String, SettingsSection>();
        while (cursor.moveToNext()) {
            final String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            final byte[] valueBytes = readDecryptedValue(name, cursor);
            final String value = toUtf8String(valueBytes);
            StringUtils.wipeBytes(valueBytes);
            String[] parts = splitKey(name);
            getOrCreateSection(sectionMap, parts[0]).putEntry(parts[1], StorageValue.of(value));

        }
        return ImmutableList.copyOf(sectionMap.values());
    }

    /**
     * Unlike readSections, this requires every row to carry a non-empty key after the dot. A
     * section with no rows comes back empty rather than null.
     */
    private SettingsSection readSection(@NotNull final String sectionName, @NotNull final RowCursor cursor) {
        SettingsSection section = new SettingsSection(sectionName);
        while (cursor.moveToNext()) {
            final String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            final byte[] valueBytes = readDecryptedValue(name, cursor);
            final String value = toUtf8String(valueBytes);
            StringUtils.wipeBytes(valueBytes);
            String[] parts = splitKey(name);
            Preconditions2.checkNotEmpty(parts[1], "Invalid settings key: " + name);
            section.putEntry(parts[1], StorageValue.of(value));
        }
        return section;
    }

    private Database getDatabase() {
        return databaseHelper.getDatabase();
    }

    /**
     * Only names passing isEncryptedKey are decrypted, each through a new cipher whose key alias
     * is the full setting name; other names return the column's UTF-8 bytes. decrypt signals a
     * legacy-format value with SettingsLoadException. The fallback then decrypts it with the
     * legacy keys and writes it back through updateValue, which re-encrypts it with the primary
     * key, so the next read takes the normal path.
     */
    @NotNull
    private byte[] readDecryptedValue(@NotNull final String key, @NotNull final RowCursor cursor) {
        byte[] value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE)).getBytes(UTF_8);
        if (!isEncryptedKey(key)) {
            return value;
        }

        ValueCipher encryptor = encryptorFactory.create(key);
        try {
            return encryptor.decrypt(value);
        } catch (SettingsLoadException e) {
            byte[] valueDecryptedLegacy = encryptor.decryptLegacy(value);
            final boolean updateValue = updateValue(key, valueDecryptedLegacy);
            LOG.debug("The value for key: {} with legacy encryption was updated: {}", key, updateValue);
            return valueDecryptedLegacy;
        }
    }

    /**
     * This one column map serves both insert and update. encrypt yields the primary prefix
     * followed by Base64 text, or the input unchanged when it has no primary key, and either
     * result is stored as a UTF-8 string.
     */
    private Map<String, Object> buildValues(final String key, final byte[] value) {
        final Map<String, Object> values = new HashMap<>();
        values.put(COLUMN_NAME, key);

        if (isEncryptedKey(key)) {
            byte[] encryptedBytes = encryptorFactory.create(key).encrypt(value);
            values.put(COLUMN_VALUE, toUtf8String(encryptedBytes));
        } else {
            values.put(COLUMN_VALUE, toUtf8String(value));
        }
        return values;
    }

    @NotNull
    private RowCursor queryByName(final String key) {
        return queryRows(NAME_WHERE_CLAUSE, new String[]{key});
    }

    @NotNull
    private RowCursor queryRows(final String where, final String[] whereArgs) {
        return getDatabase().queryDistinct(TABLE_NAME, true, SettingsTable.getColumnNames(), where,
                whereArgs, null, null, null, null);
    }

    @NotNull
    private static SettingsSection getOrCreateSection(@NotNull final Map<String, SettingsSection> sectionMap, @NotNull final String sectionName) {
        SettingsSection section = sectionMap.get(sectionName);
        if (section == null) {
            section = new SettingsSection(sectionName);
            sectionMap.put(sectionName, section);
        }
        return section;
    }

    /**
     * Reads only the first row of an exact-name match and returns null when there is no row. The
     * cursor is closed in both cases.
     */
    @Nullable
    private byte[] readRawValue(@NotNull final SettingsKey key) {
        final String name = key.format();
        try (RowCursor cursor = queryByName(name)) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return readDecryptedValue(name, cursor);
            }
        }
        return null;
    }

    /**
     * This is a prefix test, so longer names that start with either constant are also treated as
     * encrypted.
     */
    private static boolean isEncryptedKey(@NotNull String key) {
        return key.startsWith(WIFI_PASSWORD_KEY) || key.startsWith(RESET_TOKEN_KEY);
    }

    /**
     * Upserts by name. An existing row is updated, and that counts as success only if at least one
     * row changed. Otherwise a new row is inserted, and an insert result of -1 means failure. An
     * empty key writes nothing and returns false.
     */
    private boolean updateValue(String key, byte[] value) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }

        boolean result = false;
        final Map<String, Object> values = buildValues(key, value);

        try (RowCursor cursor = queryByName(key)) {
            if (cursor.getCount() > 0) {
                result = getDatabase().update(TABLE_NAME, values, NAME_WHERE_CLAUSE,
                        new String[]{key}) > 0;
            } else {
                result = getDatabase().insert(TABLE_NAME, null, values) != -1;
            }
        }

        return result;
    }

    /**
     * a.b.c gives [a, b.c], and a name with no dot gives [name, empty string], so callers can
     * always index parts[1].
     */
    private static String[] splitKey(@NotNull final String key) {
        final String[] parts = key.split("\\.", SETTING_KEY_PARTS);
        if (parts.length == SETTING_KEY_PARTS) {
            return parts;
        }
        return new String[]{key, ""};
    }

    //=========================== Storage implementation

    @Override
    public void deleteByKeyPrefix(@NotNull SettingsKey key) {
        Preconditions2.checkNotNullWithMessage(key, "key parameter can't be null.");
        Preconditions2.checkArgument(!StringUtils.isEmpty(key.getGroup()), "StorageKey must have a key set!");
        // The clause appends % in SQL, so every row whose name starts with the formatted key is
        // deleted, including rows of other sections that share that prefix.
        final String[] whereArgs = escapeLikeArgs(key.format());

        //delete all values whose names begin with the key
        getDatabase().delete(TABLE_NAME, LIKE_ALL_CLAUSE, whereArgs);
    }

    @NotNull
    @Override
    public SettingsSection getSection(@NotNull String sectionName) {
        final String[] whereArgs = escapeLikeArgs(sectionName);

        // Matches only names of the form sectionName.something, so sibling sections whose names
        // merely start with sectionName are left out.
        try (RowCursor cursor = queryRows(LIKE_SECTION_CLAUSE, whereArgs)) {
            return readSection(sectionName, cursor);
        }
    }

    @NotNull
    @Override
    public List<SettingsSection> getSectionsByPrefix(@NotNull String sectionName) {
        final String[] whereArgs = escapeLikeArgs(sectionName);
        try (RowCursor cursor = queryRows(LIKE_QUALIFIED_CLAUSE, whereArgs)) {
            return readSections(cursor);
        }
    }

    @NotNull
    @Override
    public StorageValue getValue(@NotNull SettingsKey key) {

        // A missing row yields StorageValue.nullValue() rather than null, and the decrypted bytes
        // are wiped once they have been copied into the string.
        byte[] valueOrNull = readRawValue(key);
        if (valueOrNull != null) {
            StorageValue valueIn = new StorageValue(toUtf8String(valueOrNull));
            StringUtils.wipeBytes(valueOrNull);
            return valueIn;
        } else {
            return StorageValue.nullValue();
        }
    }

    @Override
    public void deleteValue(@NotNull SettingsKey key) {
        Preconditions2.checkNotNullWithMessage(key, "key parameter can't be null.");

        final String[] whereArgs = {key.format()};
        // This delete removes only rows whose name equals the formatted key, and unlike
        // deleteByKeyPrefix it does not check the group.
        getDatabase().delete(TABLE_NAME, NAME_WHERE_CLAUSE, whereArgs);
    }

    @Override
    public boolean setSecureValue(@NotNull SettingsKey key, @NotNull Password secureValue) {
        // An empty password is rejected before any write, so any value already stored stays
        // unchanged.
        if (secureValue.isEmpty()) {
            LOG.warn("The provided value is empty");
            return false;
        }
        byte[] valueOrNull = secureValue.getBytes();
        boolean isRemoved = updateValue(key.format(), valueOrNull);
        StringUtils.wipeBytes(valueOrNull);
        return isRemoved;
    }

    @Override
    public void deleteSection(@NotNull String sectionName) {
        getDatabase().delete(TABLE_NAME, LIKE_SECTION_CLAUSE, escapeLikeArgs(sectionName));
    }

    @Override
    public boolean setValue(@NotNull SettingsKey key, @NotNull StorageValue value) {

        // A null value writes nothing and returns false, so it cannot clear a key; deleteValue
        // does that. When asString yields nothing, the empty string is stored.
        if (value.isNull()) {
            return false;
        }
        byte[] bytes = value.asString().or("").getBytes(UTF_8);
        boolean updateValue = updateValue(key.format(), bytes);
        StringUtils.wipeBytes(bytes);
        return updateValue;
    }

    @Nullable
    @Override
    public Password getSecureValue(@NotNull SettingsKey key) {
        // Returns null both when there is no row and when the bytes fail to decode as characters.
        // The byte and char copies are wiped either way.
        final byte[] keyOrNull = readRawValue(key);
        if (keyOrNull != null) {
            Password value = null;
            try {
                char[] chars = StringUtils.toChars(keyOrNull);
                value = Password.fromChars(chars);
                StringUtils.wipeChars(chars);
            } catch (CharacterCodingException e) {
                LOG.error("Failed to get value securely for key: {}", key, e);
            }
            StringUtils.wipeBytes(keyOrNull);
            return value;
        } else {
            LOG.debug("Couldn't read value for key: {} from DB", key);
            return null;
        }
    }

    @Override
    public void setSection(@NotNull SettingsSection section) {
        String sectionName = section.getSectionName();
        for (final String key : section.getKeys()) {
            setValue(SettingsKey.of(sectionName, key), section.getEntry(key));
        }
    }

    @NotNull
    @Override
    public List<SettingsSection> getAllSections() {
        // A null selection reads every row of the table.
        try (RowCursor cursor = queryRows(null, null)) {
            return readSections(cursor);
        }
    }

}
