/*
 * Null-tolerant checks on a boxed Boolean.
 */
package app.util3;

import kotlin.jvm.internal.Intrinsics;

public final class BooleanKt {
    /**
     * Null counts as neither true nor false, so isTrue(null) and isFalse(null) both return false.
     */
    public static final boolean isTrue(Boolean value) {
        return Intrinsics.areEqual((Object)value, (Object)true);
    }

    public static final boolean isFalse(Boolean value) {
        return Intrinsics.areEqual((Object)value, (Object)false);
    }
}
