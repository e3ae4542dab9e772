package com.zenvovo.imda.sdk.utils.logger;

public class FormatStringUtils {

    public static String center(String text, int len) {
        return center(text, len, ' ');
    }

    /**
     * A zero or negative count yields an empty string.
     */
    public static String repeat(String text, int times) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0;
             i < times;
             i++) {
            stringBuilder.append(text);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the passed {@code text} center aligned and with the given {@code width}.
     *
     * @param text     the text to align.
     * @param width    the width of the text.
     * @param fillChar the character to fill with.
     * @return the centered string.
     */
    public static String center(String text, int width, char fillChar) {
        // Null text or a width not above the length returns the text unchanged, never truncated.
        if (text != null && width > text.length()) {
            StringBuilder builder;
            builder = new StringBuilder(width);
            // The left side gets the rounded-down half: "ab" at width 7 gets 2 fills left, 3
            // right.
            for (int i = 0;
                 i < (width - text.length()) / 2;
                 i++) {
                builder.append(fillChar);
            }
            builder.append(text);
            while (builder.length() < width) {
                builder.append(fillChar);
            }
            text = builder.toString();
        }
        return text;
    }
}
