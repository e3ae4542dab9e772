package app.settings;

import kotlin.jvm.internal.Intrinsics;

public final class StorageValuesKt {
    public static final <T> T getOrNull(StorageValue $this$orNull) {
        Intrinsics.checkNotNullParameter($this$orNull, "<this>");
        Intrinsics.reifiedOperationMarker(4, "T");
        // Parses into Object.class rather than T, casts the result without a check, and turns
        // absent into null.
        T t = (T) $this$orNull.asObject(Object.class).orNull();
        return t;
    }
}
