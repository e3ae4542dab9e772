package app.text;

import com.google.common.base.Joiner;

import java.util.Iterator;

/**
 * Joins the string forms of parts with a separator. A null part throws NullPointerException
 * unless skipNulls is asked for (the rules of Guava's Joiner, which does the work).
 */
public final class Joiner2 {
    private final Joiner joiner;

    private Joiner2(final Joiner joiner) {
        this.joiner = joiner;
    }

    public static Joiner2 on(final String separator) {
        return new Joiner2(Joiner.on(separator));
    }

    public static Joiner2 on(final char separator) {
        return new Joiner2(Joiner.on(separator));
    }

    public static Joiner2 withSeparator(final String separator) {
        return on(separator);
    }

    public static Joiner2 withDelimiter(final String separator) {
        return on(separator);
    }

    public static Joiner2 getInstance(final String separator) {
        return on(separator);
    }

    public Joiner2 skipNulls() {
        return new Joiner2(joiner.skipNulls());
    }

    public String join(final Iterable<?> parts) {
        return joiner.join(parts);
    }

    public String join(final Iterator<?> parts) {
        return joiner.join(parts);
    }

    public String join(final Object[] parts) {
        return joiner.join(parts);
    }

    public String join(final Object first, final Object second, final Object... rest) {
        return joiner.join(first, second, rest);
    }
}
