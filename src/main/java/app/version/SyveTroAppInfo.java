package app.version;

import java.util.Arrays;

/**
 * A dotted version number such as 5.7 or 1.0.2, compared part by part; a missing part counts as 0.
 */
public final class SyveTroAppInfo implements Comparable<SyveTroAppInfo> {
    public static final Companion Companion = new Companion();
    /** The version format, as callers that hold it as a value reach the factories. */
    public static final VersionFormat FORMAT = new VersionFormat();

    private final int[] parts;

    private SyveTroAppInfo(int[] parts) {
        this.parts = parts;
    }

    public static SyveTroAppInfo of(int... parts) {
        return new SyveTroAppInfo(parts.clone());
    }

    /**
     * Splits the text at the separator (a regular expression) and reads the leading digits of
     * each part; a part without them reads as 0. Null or empty text gives the version 0.
     */
    public static SyveTroAppInfo parse(String text, String separator) {
        if (text == null || text.trim().isEmpty()) {
            return new SyveTroAppInfo(new int[0]);
        }
        String[] pieces = text.trim().split(separator);
        int[] parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i].trim();
            int end = 0;
            while (end < piece.length() && Character.isDigit(piece.charAt(end))) {
                end++;
            }
            parts[i] = end == 0 ? 0 : Integer.parseInt(piece.substring(0, Math.min(end, 9)));
        }
        return new SyveTroAppInfo(parts);
    }

    private int part(int index) {
        return index < parts.length ? parts[index] : 0;
    }

    @Override
    public int compareTo(SyveTroAppInfo other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int difference = Integer.compare(part(i), other.part(i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    public boolean isAtLeast(SyveTroAppInfo other) {
        return compareTo(other) >= 0;
    }

    /**
     * True when this version starts with the other's parts: 1.2.7 matches 1 and 1.2.
     */
    public boolean matches(SyveTroAppInfo other) {
        for (int i = 0; i < other.parts.length; i++) {
            if (part(i) != other.parts[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True from the lower version (included) up to the upper one (left out).
     */
    public boolean matchesRange(SyveTroAppInfo lower, SyveTroAppInfo upper) {
        return isAtLeast(lower) && compareTo(upper) < 0;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof SyveTroAppInfo && compareTo((SyveTroAppInfo) object) == 0;
    }

    @Override
    public int hashCode() {
        int length = parts.length;
        while (length > 0 && parts[length - 1] == 0) {
            length--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, length));
    }

    public String getVersionString() {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            text.append(i == 0 ? "" : ".").append(parts[i]);
        }
        return text.toString();
    }

    /**
     * The factories, as Kotlin callers reach them.
     */
    public static final class Companion {
        private Companion() {
        }

        public SyveTroAppInfo of(int... parts) {
            return SyveTroAppInfo.of(parts);
        }

        public SyveTroAppInfo parse(String text, String separator) {
            return SyveTroAppInfo.parse(text, separator);
        }
    }

    /**
     * Reads versions: a text split on a separator (a regular expression), or the given parts.
     */
    public static final class VersionFormat {
        private VersionFormat() {
        }

        public SyveTroAppInfo parse(String text, String separator) {
            return SyveTroAppInfo.parse(text, separator);
        }

        public SyveTroAppInfo toVersion(int... parts) {
            return SyveTroAppInfo.of(parts);
        }
    }
}
