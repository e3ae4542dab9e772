package app.util2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits keyValueString contents at what looks like an unquoted semicolon (;).
 */
public final class KeyValueParser {

    /**
     * Group 1 is a quote run before a semicolon, group 2 a run at the end of the string.
     * equalsQuotePositions reuses group 1 for its only group.
     */
    private static final int QUOTE_GROUP = 1;
    private static final int END_GROUP = 2;

    private KeyValueParser() {
    }

    static final String BACKTICK = "`";
    static final String DOUBLE_QUOTE = "\"";
    static final String SEMICOLON = ";";
    static final String EQUALS = "=";
    static final String PIPE = "|";
    static final String COLON = ":";
    private static final Logger log = LoggerFactory.getLogger(KeyValueParser.class);

    /**
     * @param keyValueString string to search for closing quotes
     * @return map of positions of quote characters followed by a {@link KeyValueParser#SEMICOLON} or the end of the string
     */
    private static Map<Integer, Character> quotePositions(String keyValueString) {
        // Records every character of a quote run followed by optional whitespace and then ';' or
        // the end. In a="x";b=1 only index 4 is recorded.
        String regexQuotes = "[" + BACKTICK + DOUBLE_QUOTE + "]+";
        String regex = "(" + regexQuotes + ")\\s*" + Pattern.quote(SEMICOLON) + "|(" + regexQuotes + ")\\s*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(keyValueString);
        final ImmutableMap.Builder<Integer, Character> map = ImmutableMap.builder();
        while (matcher.find()) {
            // The matched quote sequence MAY contain more than one quote
            final String accepted = matcher.group(QUOTE_GROUP);
            if (accepted == null) {
                addPositions(map, matcher.group(END_GROUP), matcher.start(END_GROUP));
            } else {
                addPositions(map, accepted, matcher.start(QUOTE_GROUP));
            }
        }
        return map.build();
    }

    private static Map<Integer, Character> equalsQuotePositions(String keyValueString) {
        // Records the quote right after each '=', which is index 2 in a="x";b=1.
        String regex = Pattern.quote(EQUALS) + "\\s*([" + BACKTICK + DOUBLE_QUOTE + "])";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(keyValueString);
        final ImmutableMap.Builder<Integer, Character> map = ImmutableMap.builder();
        while (matcher.find()) {
            addPositions(map, matcher.group(QUOTE_GROUP), matcher.start(QUOTE_GROUP));
        }
        return map.build();
    }

    /**
     * Assume a well-formed key-value pair is like: <code>keyName = `quoted value`</code>
     * Checks that every quote opened right after an equals sign is closed by the same kind of quote
     * before a semicolon or the end of the string.
     */
    private static boolean isBalanced(String keyValueString) {
        // Without an opening quote after '=', there is nothing to balance.
        Map<Integer, Character> keyMap = equalsQuotePositions(keyValueString);
        if (keyMap.isEmpty())
            return true; // no quoted values, nothing to balance

        Map<Integer, Character> map = quotePositions(keyValueString);
        if (map.isEmpty())
            return false; // quoted values without any closing quote

        Deque<Character> stack = new ArrayDeque<>();
        // may contain backtick (`) and double quotes ("), which should always appear in pairs.
        int max = Math.max(Collections.max(keyMap.keySet()), Collections.max(map.keySet()));
        // Positions are walked in order. An opening quote is pushed, and a closing quote pops only
        // if it is the same kind as the top. In a="x`; the backtick is ignored, so the string
        // stays unbalanced. At a position that is both, the opening quote wins.
        for (int i = 0; i <= max; i++) {
            Character keyTick = keyMap.get(i);
            Character valueTick = map.get(i);
            if (keyTick != null) {
                stack.addFirst(keyTick);
            } else if (valueTick != null && valueTick.equals(stack.peekFirst())) {
                stack.removeFirst();
            }
        }
        return stack.isEmpty();
    }

    private static void addPositions(ImmutableMap.Builder<Integer, Character> mapBuilder, String characters, int position) {
        for (int i = 0; i < characters.toCharArray().length; i++) {
            mapBuilder.put(position + i, characters.toCharArray()[i]);
        }
    }

    /**
     * Splits keyValueString contents at what looks like an unquoted semicolon (;).
     *
     * @param keyValueString string to split
     * @return trimmed key-value pair strings
     */
    public static List<String> split(String keyValueString) {
        // String.split drops trailing empty pieces, so "a=1;" gives one piece. Unbalanced pieces
        // are rejoined with ';': a="x;y";b=2 first splits into a="x, y" and b=2, then yields
        // a="x;y" and b=2. Empty pieces such as the one in "a;;b" are skipped unless a quote is
        // still open.
        String[] keyValuePairStrings = keyValueString.split(Pattern.quote(SEMICOLON));
        ImmutableList.Builder<String> keyValuePairStringsBuilder = ImmutableList.builder();
        String keyValuePairString = "";
        for (String currentKeyValuePairString : keyValuePairStrings) {
            if (!StringUtils.isEmpty(keyValuePairString))
                currentKeyValuePairString = keyValuePairString + SEMICOLON + currentKeyValuePairString;
            if (!StringUtils.isEmpty(currentKeyValuePairString) && isBalanced(currentKeyValuePairString)) {
                keyValuePairStringsBuilder.add(currentKeyValuePairString.trim());
                keyValuePairString = "";
            } else
                keyValuePairString = currentKeyValuePairString;
        }
        // a piece left over means its quotes were never closed
        if (!StringUtils.isEmpty(keyValuePairString)) {
            // The leftover piece is kept rather than dropped, so callers still see it.
            log.debug("Encountered unmatched quotes during parsing!! " +
                    "Appending the remaining piece as a fallback," +
                    " but this will likely result in unexpected behaviour downstream!");
            log.debug("The faulty string: {}", keyValueString);
            keyValuePairStringsBuilder.add(keyValuePairString.trim());
        }
        return keyValuePairStringsBuilder.build();
    }
}
