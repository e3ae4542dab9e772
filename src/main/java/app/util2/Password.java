/*
 * Holds password characters in a char array that can be zero-filled once it is no longer needed.
 * The Factory builds instances, and the static methods and aliases forward to it; fromChars and
 * fromCharSequence take their own copy of the input. clear, also reached through close and wipe,
 * fills the array with zero chars and sets cleared. After that, the accessors log a warning and
 * return empty values. Most methods lock on the instance.
 */
package app.util2;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Password implements AutoCloseable {
    public static final Factory Factory = new Factory(null);
    /** The same factory under the name some callers use. */
    public static final Factory FACTORY = Factory;

    private static final Logger log = LoggerFactory.getLogger(Password.class);

    /**
     * Backing array; no method assigns a new one, so clear() blanks the same array that callers of
     * toCharArray, unsafeChars and asCharSequence already hold.
     */
    private final char[] chars;
    /**
     * Set once by clear() and never reset.
     */
    private boolean cleared;

    private static final String CLEARED_MESSAGE = "Trying to access to already cleared content";

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Password empty() {
            return new Password(new char[0], null);
        }

        public final Password fromChars(char[] source) {
            Intrinsics.checkNotNullParameter(source, "source");
            Factory factory = Password.Factory;
            char[] copyOf = Arrays.copyOf(source, source.length);
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
            return new Password(copyOf, null);
        }

        public final Password fromCharSequence(CharSequence source) {
            Intrinsics.checkNotNullParameter(source, "source");
            char[] chars = new char[source.length()];
            int length = source.length();
            for (int i = 0; i < length; i++) {
                chars[i] = source.charAt(i);
            }
            return new Password(chars, null);
        }

        public final Password concat(Password... parts) {
            Intrinsics.checkNotNullParameter(parts, "parts");
            char[] result = new char[0];
            for (Password password : parts) {
                // A cleared part adds nothing, since its toCharArray returns an empty array; for
                // example, "ab" plus a cleared part plus "c" gives "abc".
                result = ArraysKt.plus(result, password.toCharArray());
            }
            return new Password(result, null);
        }
    }

    private Password(char[] chars) {
        this.chars = chars;
    }

    public /* synthetic */ Password(char[] chars, DefaultConstructorMarker defaultConstructorMarker) {
        this(chars);
    }

    public static final Password empty() {
        return Factory.empty();
    }

    public static final Password fromChars(char[] source) {
        return Factory.fromChars(source);
    }

    public static final Password fromCharSequence(CharSequence source) {
        return Factory.fromCharSequence(source);
    }

    public static final Password concat(Password... parts) {
        return Factory.concat(parts);
    }

    public final synchronized void clear() {
        // A second clear only logs; the flag stays true.
        if (cleared) {
            log.warn("Trying to clear already cleared content.");
        } else {
            Arrays.fill(chars, (char) 0);
            cleared = true;
        }
    }

    /**
     * Skips both the cleared check and the lock, so after clear() it returns the zero-filled
     * array.
     */
    public final char[] unsafeChars() {
        return chars;
    }

    public final synchronized Password copy() {
        // A cleared instance is still copied, giving a new, uncleared Password of the same length
        // made of zero chars.
        if (cleared) {
            log.error("Trying to copy already cleared instance");
        }
        Factory factory = Factory;
        char[] copyOf = Arrays.copyOf(chars, chars.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        return factory.fromChars(copyOf);
    }

    public final boolean isCleared() {
        return cleared;
    }

    @Override
    public void close() {
        clear();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Password)) {
            return false;
        }
        synchronized (this) {
            // Compares content while locking only this instance; two cleared passwords of equal
            // length are both zero-filled and so compare equal.
            boolean same = Arrays.equals(chars, ((Password) other).chars);
            Unit unit = Unit.INSTANCE;
            return same;
        }
    }

    public final synchronized boolean isEmpty() {
        // A cleared password counts as empty even though chars keeps its length.
        return cleared || chars.length == 0;
    }

    @Override
    public int hashCode() {
        synchronized (this) {
            return Arrays.hashCode(chars);
        }
    }

    public final synchronized byte[] toUtf8Bytes() {
        byte[] bytes;
        // Returns an empty array both for a cleared password and when encoding fails, so an empty
        // result does not show which of the two happened.
        if (cleared) {
            log.warn(CLEARED_MESSAGE);
            return new byte[0];
        }
        try {
            bytes = StringUtils.encodeUtf8(chars);
            Intrinsics.checkNotNull(bytes);
        } catch (CharacterCodingException e) {
            log.error("Failed to encode UTF-8 chars to byte array", e);
            bytes = new byte[0];
        }
        return bytes;
    }

    public final synchronized char[] toCharArray() {
        if (cleared) {
            log.warn(CLEARED_MESSAGE);
            return new char[0];
        }
        // Returns the backing array, not a copy.
        return chars;
    }

    public final synchronized CharSequence asCharSequence() {
        if (cleared) {
            log.warn(CLEARED_MESSAGE);
            return "";
        }
        // CharBuffer.wrap shares the array, so clearing later also blanks the returned sequence.
        CharBuffer buffer = CharBuffer.wrap(chars);
        Intrinsics.checkNotNullExpressionValue(buffer, "wrap(...)");
        return buffer;
    }

    // Other names under which callers use a password.

    public static Password of(CharSequence source) {
        return fromCharSequence(source);
    }

    public static Password fromString(String source) {
        return fromCharSequence(source);
    }

    public final char[] getChars() {
        return toCharArray();
    }

    public final byte[] getBytes() {
        return toUtf8Bytes();
    }

    public final CharSequence getValue() {
        return asCharSequence();
    }

    public final void wipe() {
        clear();
    }
}
