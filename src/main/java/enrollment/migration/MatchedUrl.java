/*
 * Pairs a URL string with a Matcher for the rule parsers; the matcher may run over another string.
 */
package enrollment.migration;

import java.util.regex.Matcher;

final class MatchedUrl {
    private final String url;
    private final Matcher matcher;

    MatchedUrl(String url, Matcher matcher) {
        this.url = url;
        this.matcher = matcher;
    }

    Matcher getMatcher() {
        return matcher;
    }

    String getUrl() {
        return url;
    }
}
