/*
 * Base for parsers that turn a URL string into a typed result, plus a toUrl helper reachable
 * statically or through the Companion singleton.
 */
package enrollment.migration;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class UrlParser<T> {
    public static final String CC_QUERY_FLAG = "cc=1";
    public static final String PATH_SPLIT_REGEX = "[\\?/]";

    private static final int MIN_DOT_INDEX = 1;
    private static final char DOT = '.';

    public static final Companion Companion = new Companion();

    public static final URL toUrl(String urlString) {
        return Companion.toUrl(urlString);
    }

    public abstract T parse(String urlString);

    public static final class Companion {

        private Companion() {
        }

        public final URL toUrl(String urlString) {
            int i = urlString.indexOf(DOT);

            // A string with no dot, or one starting with a dot, returns null before any parsing.
            if (i < MIN_DOT_INDEX) {
                return null;
            }

            try {
                return new URL(urlString);
            } catch (MalformedURLException ignored) {
            }

            // retry with the scheme prepended
            try {
                return new URL("https://" + urlString);
            } catch (MalformedURLException ignored) {
            }

            return null;
        }
    }
}
