package collections;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;

public final class MapBatcher {
    // Passes the keys of the map to fetchBlock in batches of at most 999 entries. Without withValues the
    // batch starts out with null values and is written back into the map after each call.
    public static final <K, V> void forEachBatch(final HashMap<K, V> map, final boolean withValues, final Function1<? super HashMap<K, V>, Unit> fetchBlock) {
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(fetchBlock, "fetchBlock");
        // One batch map is reused and cleared after each call, so fetchBlock must not keep a
        // reference to it.
        HashMap<K, V> batch = new HashMap(999);
        Iterator<K> iterator = map.keySet().iterator();
        int batchCount = 0;
        while (iterator.hasNext()) {
            K key = iterator.next();
            batchCount++;
            if (withValues) {
                Intrinsics.checkNotNullExpressionValue(key, "key");
                batch.put(key, map.get(key));
            } else {
                Intrinsics.checkNotNullExpressionValue(key, "key");
                batch.put(key, null);
            }
            // Flushes every 999 keys. For example, 2500 keys give batches of 999, 999 and 502.
            if (batchCount == 999) {
                fetchBlock.invoke(batch);
                if (!withValues) {
                    // Keys already in map only have their values replaced, so iteration goes on. A
                    // new key added by fetchBlock would change map while it is being iterated.
                    map.putAll(batch);
                }
                batch.clear();
                batchCount = 0;
            }
        }
        // Sends the final partial batch. An empty map never calls fetchBlock.
        if (batchCount > 0) {
            fetchBlock.invoke(batch);
            if (!withValues) {
                map.putAll(batch);
            }
        }
    }
}
