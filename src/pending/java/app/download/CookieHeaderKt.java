package app.download;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qh.p_2;

import rh.q_2;

public final class CookieHeaderKt {
    /**
     * Converts each pair into an immutable map entry. Order and duplicates are kept, so two Cookie
     * entries stay separate.
     */
    public static final List toHeaderEntries(List list) {
        return toImmutableEntries(list);
    }

    private static final List<AbstractMap.SimpleImmutableEntry<String, String>> toImmutableEntries(List<p_2<String, String>> list) {
        ArrayList arrayList = new ArrayList(q_2.w(list, 10));
        Iterator<p_2<String, String>> it = list.iterator();
        while (it.hasNext()) {
            p_2<String, String> next = it.next();
            arrayList.add(new AbstractMap.SimpleImmutableEntry(next.getFirst(), next.getSecond()));
        }
        return arrayList;
    }
}
