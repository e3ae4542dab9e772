package net.quaritor.mobicontrol.reporting;

import app.collections.t_2;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Compares map entries by key, ignoring case. Lowercasing uses Locale.ROOT so the order does not
 * depend on the device locale. Keys must be Strings, otherwise the cast throws ClassCastException.
 */
public final class KeyComparator<T> implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        Object rawKey = ((Map.Entry) a).getKey();
        t_2.e(rawKey, "<get-key>(...)");
        String value = (String) rawKey;
        Locale locale = Locale.ROOT;
        String key = value.toLowerCase(locale);
        t_2.e(key, "toLowerCase(...)");
        Object otherRawKey = ((Map.Entry) b).getKey();
        t_2.e(otherRawKey, "<get-key>(...)");
        String otherKey = ((String) otherRawKey).toLowerCase(locale);
        t_2.e(otherKey, "toLowerCase(...)");
        return uh.a_2.b(key, otherKey);
    }
}
