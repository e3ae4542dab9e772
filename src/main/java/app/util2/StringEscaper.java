package app.util2;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringEscaper {

    /**
     * Backslash comes first so that backslashes produced by later replacements are not escaped a
     * second time.
     */
    private static final List<String> DEFAULT_ESCAPES = ImmutableList.of("\\", "=");

    static List<String> defaultEscapes() {
        return DEFAULT_ESCAPES;
    }

    public String escapeObject(Object object) {
        return escape(String.valueOf(object));
    }

    public String escape(String input) {
        return input;
    }

    public void setEscapes(String... delimitersAndQuotes){
    }

    private StringEscaper() {
    }

    static final class PassthroughEscaper extends StringEscaper {
    }

    static final class UnicodeEscaper extends StringEscaper {
        private final Map<String, String> cache = new ConcurrentHashMap<>();
        private static String toUnicodeEscape(char c){
            return String.format(Locale.ENGLISH, "\\u%04x", (int) c);
        }

        private List<String> escapes = defaultEscapes();

        private String cachedQuote(String s) {
            String quoted = cache.get(s);
            if (quoted == null) {
                char[] chars = s.toCharArray();
                StringBuilder escaped = new StringBuilder();
                for (char c : chars) {
                    escaped.append(toUnicodeEscape(c));
                }
                // quoteReplacement stops replaceAll from reading the backslashes as escapes or
                // group references. Results are cached for each escape string.
                quoted = Matcher.quoteReplacement(escaped.toString());
                cache.put(s, quoted);
            }
            return quoted;
        }

        @Override
        public String escape(String input) {
            for (String escape : escapes) {
                String quotedEscape = cachedQuote(escape);
                input = input.replaceAll(Pattern.quote(escape), quotedEscape);
            }
            return input;
        }

        @Override
        public void setEscapes(String... delimitersAndQuotes) {
            // Each call starts again from the defaults, so escapes from earlier calls do not
            // accumulate.
            this.escapes = new ArrayList<>(defaultEscapes());
            this.escapes.addAll(Arrays.asList(delimitersAndQuotes));
        }
    }
}
