/*
 * Appends a value to an Appendable, using the transform when one is given and otherwise choosing
 * the append overload by the value's runtime type.
 */
package kotlin.text;

import java.io.IOException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

class AppendableKt {
    public static <T> void appendValue(Appendable appendable, T value, Function1<? super T, ? extends CharSequence> transform) throws IOException {
        Intrinsics.checkNotNullParameter(appendable, "<this>");
        if (transform != null) {
            appendable.append(transform.invoke(value));
            return;
        }
        // A null value goes through append(CharSequence), which under the Appendable contract
        // appends the text null.
        if (value == null ? true : value instanceof CharSequence) {
            appendable.append((CharSequence)value);
        } else if (value instanceof Character) {
            appendable.append(((Character)value).charValue());
        } else {
            appendable.append(value.toString());
        }
    }
}
