package kotlin.text;

import java.io.IOException;

class AppendableKt {
    public static <T> void appendValue(Appendable appendable, T value, hi.l_2<? super T, ? extends CharSequence> transform) throws IOException {
        ii.t_2.f(appendable, "<this>");
        if (transform != null) {
            appendable.append(transform.invoke(value));
            return;
        }
        if (value == null ? true : value instanceof CharSequence) {
            appendable.append((CharSequence)value);
        } else if (value instanceof Character) {
            appendable.append(((Character)value).charValue());
        } else {
            appendable.append(value.toString());
        }
    }
}
