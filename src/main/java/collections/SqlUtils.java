/*
 * Small helpers for building SQL text: a shared empty String array and comma-joined placeholder
 * marks.
 */
package collections;

import kotlin.jvm.internal.Intrinsics;

public final class SqlUtils {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    // Appends n comma-separated "?" placeholders.
    public static final void appendPlaceholders(StringBuilder builder, int n) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        for (int i = 0; i < n; ++i) {
            builder.append("?");
            // No comma after the last mark, so n=3 gives ?,?,? and an n of zero or below appends
            // nothing.
            if (i < n - 1) {
                builder.append(",");
            }
        }
    }

    public static final StringBuilder newStringBuilder() {
        return new StringBuilder();
    }
}
