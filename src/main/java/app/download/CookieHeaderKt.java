/*
 * Converts a list of Kotlin string pairs into immutable map entries, the form that
 * createDownloader takes for request headers; order and duplicates are kept.
 */
package app.download;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

public final class CookieHeaderKt {
    public static final List toHeaderEntries(List list) {
        return toImmutableEntries(list);
    }

    private static final List<AbstractMap.SimpleImmutableEntry<String, String>> toImmutableEntries(List<Pair<String, String>> list) {
        // Presized to the input's size; each pair becomes one entry holding the same first and
        // second values.
        ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<Pair<String, String>> it = list.iterator();
        while (it.hasNext()) {
            Pair<String, String> next = it.next();
            entries.add(new AbstractMap.SimpleImmutableEntry(next.getFirst(), next.getSecond()));
        }
        return entries;
    }
}
