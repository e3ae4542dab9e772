/*
 * Turns one JSON entry object into a PriorityInstallableData and rejects malformed entries with
 * ShebangException. parse reads the file-or-id name first, then the priority, the blocker flag and
 * the blocked-by indexes. It then builds either a package entry, after checking metadata through
 * the packages table and the status storage, or a payload entry with its payload ids. Each parse
 * helper runs its validator before reading a value, so values are read only from elements of the
 * expected JSON kind.
 */
package priority.install;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import com.google.gson.Gson;
import com.google.inject.Inject;
import app.database.DatabaseHelper;
import installation.InstallStatus;
import installation.InstallableType;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.script.ShebangException;
import app.sqlite.Queryable;
import app.sqlite.RowCursor;
import kotlin.text.StringsKt;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PriorityInstallableParser {
    private final DatabaseHelper databaseHelper;
    private final PriorityConfigurationStorage storage;
    public static final Companion Companion = new Companion(null);
    private static final String FILE_KEY = "file";
    private static final String ID_KEY = "id";
    private static final String PRIORITY_KEY = "priority";
    private static final String PAYLOAD_ID_KEY = "payloadId";
    private static final String IS_BLOCKER_KEY = "isBlocker";
    private static final String BLOCKED_BY_KEY = "blockedBy";

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    @Inject
    public PriorityInstallableParser(DatabaseHelper databaseHelper, PriorityConfigurationStorage priorityConfigurationStorage) {
        Intrinsics.checkNotNullParameter(databaseHelper, "databaseHelper");
        Intrinsics.checkNotNullParameter(priorityConfigurationStorage, "priorityConfigurationStorage");
        this.databaseHelper = databaseHelper;
        this.storage = priorityConfigurationStorage;
    }

    /**
     * A doubled or missing file/id throws before any other attribute is checked. For example, an
     * object holding only file set to a.pkg gives type PACKAGE, record id null, ids {a.pkg},
     * priority Double.MAX_VALUE, not a blocker and no blocked-by indexes.
     */
    public final PriorityInstallableData parse(JsonObject jsonObject) throws ShebangException {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        String id = parseFileOrId(jsonObject);
        double priority = parsePriority(jsonObject);
        boolean isBlocker = parseIsBlocker(jsonObject);
        List<Integer> blockedByIndexes = parseBlockedBy(jsonObject);
        // A "file" entry names a package, an "id" entry names a payload record
        if (jsonObject.has(FILE_KEY)) {
            checkPackageMetadata(id);
            return new PriorityInstallableData(null, InstallableType.PACKAGE, SetsKt.setOf(id), priority, isBlocker, blockedByIndexes);
        }
        InstallableType type = InstallableType.PAYLOAD;
        return new PriorityInstallableData(id, type, parsePayloadIds(id, jsonObject), priority, isBlocker, blockedByIndexes);
    }

    /**
     * Throws only when the packages table has no row with this name and the stored status is
     * absent or UNDEFINED; a package with any other stored status passes without metadata.
     */
    private final void checkPackageMetadata(String packageName) throws ShebangException {
        Queryable database = this.databaseHelper.getDatabase();
        Intrinsics.checkNotNullExpressionValue(database, "getDatabase(...)");
        RowCursor cursor = database.query("packages", null, "name=?", new String[]{packageName});
        try {
            if (cursor.getCount() == 0) {
                if (isStatusUndefined(packageName)) {
                    throw new ShebangException("Metadata is not present: " + packageName);
                }
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, e);
            }
        }
        // On the normal path the cursor is closed with no primary error.
        CloseableKt.closeFinally(cursor, null);
    }

    private final double parsePriority(JsonObject jsonObject) throws ShebangException {
        validatePriority(jsonObject);
        if (!jsonObject.has(PRIORITY_KEY)) {
            // Entries without a priority get the largest double, the same value as
            // Installable.MAX_PRIORITY.
            return Double.MAX_VALUE;
        }
        // validatePriority has already required a numeric primitive, so getAsDouble reads a number
        // here.
        return jsonObject.get(PRIORITY_KEY).getAsDouble();
    }

    private final boolean parseIsBlocker(JsonObject jsonObject) throws ShebangException {
        if (!jsonObject.has(IS_BLOCKER_KEY)) {
            return false;
        }
        // A present isBlocker makes priority mandatory, even when its value is false.
        validateIsBlocker(jsonObject);
        return jsonObject.get(IS_BLOCKER_KEY).getAsBoolean();
    }

    private final List<Integer> parseBlockedBy(JsonObject jsonObject) throws ShebangException {
        if (!jsonObject.has(BLOCKED_BY_KEY)) {
            return CollectionsKt.emptyList();
        }
        JsonElement blockedBy = jsonObject.get(BLOCKED_BY_KEY);
        Intrinsics.checkNotNull(blockedBy);
        validateBlockedBy(blockedBy);
        // The token's generic superclass hands Gson the List<? extends Integer> type, so the
        // validated array is read as a list of integers.
        Type type = new BlockedByIndexesToken().getType();
        Object fromJson = new Gson().fromJson(blockedBy, type);
        Intrinsics.checkNotNullExpressionValue(fromJson, "fromJson(...)");
        return (List) fromJson;
    }

    private final void validateBlockedBy(JsonElement blockedBy) throws ShebangException {
        if (!(blockedBy instanceof JsonArray)) {
            throw new ShebangException("The value of 'blockedBy' attribute is not an array: " + blockedBy);
        }
        Iterator<JsonElement> iterator = ((JsonArray) blockedBy).iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
        while (iterator.hasNext()) {
            JsonElement elem = iterator.next();
            // Only whole numbers without a decimal point are accepted as indexes
            if (elem.isJsonPrimitive() && elem.getAsJsonPrimitive().isNumber()) {
                String asString = elem.getAsString();
                Intrinsics.checkNotNullExpressionValue(asString, "getAsString(...)");
                if (!StringsKt.contains(asString, ".", false)) {
                    // A value such as -1 reaches this point and is rejected as negative; 3.0 or
                    // the string "3" never get here and fall through to the non-integer error.
                    if (elem.getAsInt() < 0) {
                        throw new ShebangException("The value of 'blockedBy' attribute contain negative number: " + elem);
                    }
                    continue;
                }
            }
            // Reached for any element that is not a number or whose text contains a decimal point.
            throw new ShebangException("The value of 'blockedBy' attribute contain non-integer: " + elem);
        }
    }

    private final void validateIsBlocker(JsonObject jsonObject) throws ShebangException {
        JsonElement jsonBlocker = jsonObject.get(IS_BLOCKER_KEY);
        if (!jsonBlocker.isJsonPrimitive() || !jsonBlocker.getAsJsonPrimitive().isBoolean()) {
            throw new ShebangException("The value of 'isBlocker' attribute is not a boolean: " + jsonBlocker);
        }
        // Checked only when isBlocker is present, so a blocker entry cannot fall back to the
        // default priority.
        if (!jsonObject.has(PRIORITY_KEY)) {
            throw new ShebangException("'priority' attribute is missing for blocker entry: " + jsonObject);
        }
    }

    private final void validatePriority(JsonObject jsonObject) throws ShebangException {
        if (jsonObject.has(PRIORITY_KEY)) {
            JsonElement jsonPriority = jsonObject.get(PRIORITY_KEY);
            if (!jsonPriority.isJsonPrimitive() || !jsonPriority.getAsJsonPrimitive().isNumber()) {
                throw new ShebangException("The value of 'priority' attribute is not a number: " + jsonPriority);
            }
        }
    }

    private final String parseFileOrId(JsonObject jsonObject) throws ShebangException {
        validateFileOrId(jsonObject);
        // validateFileOrId has ensured that exactly one of the two keys exists.
        String key = jsonObject.has(FILE_KEY) ? FILE_KEY : ID_KEY;
        JsonElement jsonElement = jsonObject.get(key);
        Intrinsics.checkNotNullExpressionValue(jsonElement, "get(...)");
        validateStringValue(key, jsonElement);
        String asString = jsonElement.getAsString();
        Intrinsics.checkNotNullExpressionValue(asString, "getAsString(...)");
        // Strips one pair of surrounding double-quote characters only when both ends have one; a
        // value quoted at one end only is kept as it is.
        return StringsKt.removeSurrounding(asString, "\"");
    }

    private final void validateFileOrId(JsonObject jsonObject) throws ShebangException {
        boolean hasFile = jsonObject.has(FILE_KEY);
        boolean hasId = jsonObject.has(ID_KEY);
        if (hasFile && hasId) {
            throw new ShebangException("Both 'id' and 'file' attributes are present: " + jsonObject);
        }
        if (!hasFile && !hasId) {
            throw new ShebangException("Both 'id' and 'file' attributes are absent: " + jsonObject);
        }
    }

    /**
     * A payloadId is required. A single string gives a one-element set, and an array gives its
     * strings in order with duplicates dropped; an empty array gives an empty set. Any non-string
     * element aborts the whole parse.
     */
    private final Set<String> parsePayloadIds(String id, JsonObject jsonObject) throws ShebangException {
        if (!jsonObject.has(PAYLOAD_ID_KEY)) {
            throw new ShebangException("No 'payloadId' attribute for payload " + id);
        }
        JsonElement jsonElement = jsonObject.get(PAYLOAD_ID_KEY);
        Set result = new LinkedHashSet();
        // Accepts either a single string or an array of strings
        if (!(jsonElement instanceof JsonArray)) {
            Intrinsics.checkNotNull(jsonElement);
            validateStringValue(PAYLOAD_ID_KEY, jsonElement);
            String asString = jsonElement.getAsString();
            Intrinsics.checkNotNullExpressionValue(asString, "getAsString(...)");
            result.add(StringsKt.removeSurrounding(asString, "\""));
        } else {
            Iterator<JsonElement> iterator = ((JsonArray) jsonElement).iterator();
            Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
            while (iterator.hasNext()) {
                JsonElement payloadId = iterator.next();
                Intrinsics.checkNotNull(payloadId);
                validateStringValue(PAYLOAD_ID_KEY, payloadId);
                String asString2 = payloadId.getAsString();
                Intrinsics.checkNotNullExpressionValue(asString2, "getAsString(...)");
                result.add(StringsKt.removeSurrounding(asString2, "\""));
            }
        }
        // Kotlin's toSet builds a new set that keeps the insertion order.
        return CollectionsKt.toSet(result);
    }

    private final void validateStringValue(String key, JsonElement jsonElement) throws ShebangException {
        // Only JSON string primitives pass; numbers, booleans, JSON null, objects and arrays are
        // rejected.
        if (!jsonElement.isJsonPrimitive() || !jsonElement.getAsJsonPrimitive().isString()) {
            throw new ShebangException("The value of '" + key + "' attribute is not a string: " + jsonElement);
        }
    }

    private final boolean isStatusUndefined(String filename) {
        InstallStatus status = this.storage.getStatus(filename);
        // A file the storage has never recorded counts the same as one recorded as UNDEFINED.
        return status == null || status == InstallStatus.UNDEFINED;
    }
}
