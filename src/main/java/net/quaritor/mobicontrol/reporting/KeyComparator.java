/*
 * Orders map entries by their keys, compared case-insensitively after lowercasing with
 * Locale.ROOT; readFrom uses it to sort the extras entries. Example: "B" versus "a" compares "b"
 * with "a", so "a" comes first.
 */
package net.quaritor.mobicontrol.reporting;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import kotlin.comparisons.ComparisonsKt;

public final class KeyComparator<T> implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        // Keys must be non-null Strings: a null key fails the check, and a non-String key throws
        // ClassCastException.
        Object rawKey = ((Map.Entry) a).getKey();
        Intrinsics.checkNotNullExpressionValue(rawKey, "<get-key>(...)");
        String value = (String) rawKey;
        Locale locale = Locale.ROOT;
        String key = value.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(key, "toLowerCase(...)");
        Object otherRawKey = ((Map.Entry) b).getKey();
        Intrinsics.checkNotNullExpressionValue(otherRawKey, "<get-key>(...)");
        String otherKey = ((String) otherRawKey).toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(otherKey, "toLowerCase(...)");
        return ComparisonsKt.compareValues(key, otherKey);
    }
}
