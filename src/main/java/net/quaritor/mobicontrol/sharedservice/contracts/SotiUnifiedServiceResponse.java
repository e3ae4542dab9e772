/*
 * Wraps a JSONObject so that it can pass between processes as a Parcel, and builds such objects
 * from a response kind plus a map of values. createResponse stores the kind under "type", converts
 * each map value with toJsonValue and wraps the result. writeToParcel sends the JSON text, and the
 * Parcel constructor or readFromParcel parses it back. Reading never fails on bad text: a null
 * string is treated as "{}", and text that does not parse gives an empty object, so a receiver
 * always ends up holding a JSONObject. getJson and setJson hand the wrapped object over by
 * reference, so changes made through it show in this response.
 */
package net.quaritor.mobicontrol.sharedservice.contracts;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.TuplesKt;

/**
 * Simple class to wrap {@link JSONObject}
 * <p>
 * It is used to be able to transport {@link JSONObject} between processes
 */
public final class SotiUnifiedServiceResponse implements Parcelable {
    /**
     * Each instance is rebuilt from the single string that writeToParcel wrote.
     */
    public static final Parcelable.Creator<SotiUnifiedServiceResponse> CREATOR =
            new Parcelable.Creator<SotiUnifiedServiceResponse>() {
                @Override
                public SotiUnifiedServiceResponse createFromParcel(Parcel parcel) {
                    Intrinsics.checkNotNullParameter(parcel, "parcel");
                    return new SotiUnifiedServiceResponse(parcel);
                }

                @Override
                public SotiUnifiedServiceResponse[] newArray(int size) {
                    return new SotiUnifiedServiceResponse[size];
                }
            };
    public static final Companion Companion = new Companion(null);

    /**
     * Holds the whole payload; the shown constructors and setJson never leave it null.
     */
    private JSONObject json;

    private SotiUnifiedServiceResponse(JSONObject jsonObject) {
        this.json = jsonObject;
    }

    private SotiUnifiedServiceResponse(Parcel parcel) {
        String text = parcel.readString();
        // Missing text falls back to "{}", and parse turns unparsable text into an empty object
        // too, so this constructor does not throw on a bad payload.
        this.json = Companion.parse(Companion, text != null ? text : "{}");
    }

    public /* synthetic */ SotiUnifiedServiceResponse(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    public /* synthetic */ SotiUnifiedServiceResponse(JSONObject jsonObject, DefaultConstructorMarker marker) {
        this(jsonObject);
    }

    /**
     * Forwards to the companion; a null type or map fails its null checks with an exception.
     */
    public static final SotiUnifiedServiceResponse create(SotiUnifiedResponseType type, Map<String, ? extends Object> map) {
        return Companion.createResponse(type, map);
    }

    private static final JSONObject parseJson(String text) {
        return Companion.parse(Companion, text);
    }

    public final JSONObject getJson() {
        return this.json;
    }

    /**
     * Replaces the current payload in place, with the same fallbacks as the Parcel constructor: a
     * null string is read as "{}", and a JSONException gives an empty object.
     */
    public final void readFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        String text = parcel.readString();
        if (text == null) {
            text = "{}";
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(text);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        this.json = jsonObject;
    }

    public final void setJson(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "<set-?>");
        this.json = jsonObject;
    }

    @Override
    public String toString() {
        // Compact JSON text, the same string that writeToParcel sends.
        String string = this.json.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Only the JSON text is written, so the receiver parses a fresh object, and any Java
        // objects stored as values arrive as whatever their JSON text parses to.
        parcel.writeString(this.json.toString());
    }

    public static final class Companion {
        private Companion() {
        }

        public static final JSONObject parse(Companion companion, String text) {
            return companion.parseJsonOrEmpty(text);
        }

        /**
         * When bit 0 of mask is set, the passed type is replaced with UNDEFINED; for example, mask
         * 1 with SCRIPT_EXECUTION still yields an UNDEFINED response. Other bits and handler are
         * not read.
         */
        public static /* synthetic */ SotiUnifiedServiceResponse createResponse$default(
                Companion companion,
                SotiUnifiedResponseType sotiUnifiedResponseType,
                Map map,
                int mask,
                Object handler
        ) {
            if ((mask & 1) != 0) {
                sotiUnifiedResponseType = SotiUnifiedResponseType.UNDEFINED;
            }
            return companion.createResponse(sotiUnifiedResponseType, map);
        }

        /**
         * Catches only JSONException; for example, the text "abc" yields {}.
         */
        private final JSONObject parseJsonOrEmpty(String text) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /**
         * Converts one value into something JSONObject can hold, testing types in this order: null
         * becomes JSONObject.NULL, and JSONObject and JSONArray pass through. Maps become objects
         * with string keys, lists, other collections and object arrays become arrays with each
         * item converted recursively, and a Pair becomes an object with one key. Anything else,
         * such as a String or a number, is returned unchanged.
         */
        private final Object toJsonValue(Object value) {
            if (value == null) {
                return JSONObject.NULL;
            }
            if (value instanceof JSONObject) {
                return value;
            }
            if (value instanceof JSONArray) {
                return value;
            }
            if (value instanceof Map) {
                Map map = (Map) value;
                LinkedHashMap stringKeyedMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // Keys go through String.valueOf, so the key 1 becomes "1" and a null key
                    // becomes "null"; the values are copied without passing through toJsonValue.
                    // Keys that print the same, such as Integer 1 and "1", merge into one entry
                    // that holds the later value.
                    stringKeyedMap.put(String.valueOf(entry.getKey()), entry.getValue());
                }
                return new JSONObject(stringKeyedMap);
            }
            if (value instanceof List) {
                List<Object> list = (List) value;
                ArrayList convertedItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                for (Object item : list) {
                    convertedItems.add(Companion.toJsonValue(item));
                }
                return new JSONArray(convertedItems);
            }
            if (value instanceof Pair) {
                Pair pair = (Pair) value;
                // Pair("a", 5) becomes {"a":5}: the second element is converted recursively, while
                // the first is only turned into a string.
                return new JSONObject(MapsKt.mapOf(TuplesKt.to(String.valueOf(pair.getFirst()), toJsonValue(pair.getSecond()))));
            }
            // Catches collections that are not lists, such as sets, and keeps their iteration
            // order in the array.
            if (value instanceof Collection) {
                Collection<Object> collection = (Collection) value;
                ArrayList collectionList = new ArrayList(CollectionsKt.collectionSizeOrDefault(collection, 10));
                for (Object item : collection) {
                    collectionList.add(Companion.toJsonValue(item));
                }
                return new JSONArray(collectionList);
            }
            // Only arrays of object references match here; a primitive array such as int[] falls
            // through and is returned unchanged.
            if (value instanceof Object[]) {
                Object[] items = (Object[]) value;
                ArrayList arrayItems = new ArrayList(items.length);
                for (Object item : items) {
                    arrayItems.add(Companion.toJsonValue(item));
                }
                return new JSONArray(arrayItems);
            }
            return value;
        }

        public final SotiUnifiedServiceResponse createResponse(SotiUnifiedResponseType type, Map<String, ? extends Object> pairs) {
            try {
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(pairs, "pairs");
                JSONObject jsonObject = new JSONObject();
                // The enum constant itself is stored under "type", so a map key named "type" in
                // the loop below overwrites it.
                jsonObject.put("type", type);
                Iterator it = pairs.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // put can throw JSONException, for example for a non-finite double, and the
                    // catch below passes that exception on to the caller unchecked.
                    jsonObject.put((String) entry.getKey(), toJsonValue(entry.getValue()));
                }
                return new SotiUnifiedServiceResponse(jsonObject, null);
            } catch (Throwable thrown) {
                // Rethrows the original exception without wrapping it, so callers see the
                // JSONException or the failed null check itself.
                throw sneakyThrow(thrown);
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Rethrows a checked exception without declaring it.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
