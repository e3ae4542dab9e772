package app.settings;

import kotlin.jvm.internal.Intrinsics;

public final class StorageValuesKt {
    public static final <T> T getOrNull(StorageValue $this$orNull, Class<T> clazz) {
        Intrinsics.checkNotNullParameter($this$orNull, "<this>");
        // Parses into clazz and turns absent into null.
        T t = $this$orNull.asObject(clazz).orNull();
        return t;
    }
}
