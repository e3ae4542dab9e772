/*
 * Parses an enrollment link ending in a numeric id into the server's enrollment endpoint URL, the
 * id as an int and a cc flag, returning null whenever a step fails. It follows PinUrlRuleParser
 * step for step, except that the prefix is /enroll, segments must be digits and the id is parsed
 * with Integer.parseInt.
 */
package enrollment.migration;

import com.google.common.base.Objects;

import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

public final class UrlRuleParser extends UrlParser<UrlRuleParser.UrlRuleIdPair> {

    private static final String EMPTY = "";

    public static final Companion Companion = new Companion();

    @Override
    public UrlRuleIdPair parse(String urlString) {
        final UrlParser.Companion urlParser = UrlParser.Companion;
        // Lowercasing first makes the returned URL lowercase; a null urlString throws
        // NullPointerException here.
        final URL url = urlParser.toUrl(urlString.toLowerCase(Locale.ROOT));

        if (url == null) {
            return null;
        }

        // Only a query of exactly cc=1 sets the flag; cc=0 or no query gives false.
        boolean useCc = Objects.equal(url.getQuery(), UrlParser.CC_QUERY_FLAG);
        String lowercaseUrl = url.toString();

        // Needs https, an IPv4 address or dotted host name, an optional port and an optional
        // /enroll prefix, then one digit-only segment followed by an optional ? and cc=0 or cc=1.
        if (!Pattern.matches(
                "^https://(((([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]))" +
                        "|((([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)+([A-Za-z]|[A-Za-z][A-Za-z0-9\\-]*[A-Za-z0-9])))(:\\d{1,5})?" +
                        "(/enroll)?/([0-9]+)/?(\\?|$)(cc=[01])?/?$",
                lowercaseUrl)) {
            return null;
        }

        String shortenedUrl = lowercaseUrl.replace("/enroll/", "/");
        MatchedUrl shortMatch = new MatchedUrl(shortenedUrl, Pattern.compile("/([0-9]+)/?(\\?|$)").matcher(shortenedUrl));

        if (!shortMatch.getMatcher().find()) {
            return null;
        }

        String urlSubstring = shortMatch.getUrl().substring(0, shortMatch.getMatcher().start());
        String enrollmentsUrl = urlSubstring + "/mc/enrollments/android" + shortMatch.getMatcher().group();

        // The matcher still belongs to shortenedUrl, so group() below returns its /42 segment.
        MatchedUrl enrollmentsMatch = new MatchedUrl(enrollmentsUrl, shortMatch.getMatcher());

        if (!Pattern.matches(
                "^https://(((([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]))" +
                        "|((([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)+([A-Za-z]|[A-Za-z][A-Za-z0-9\\-]*[A-Za-z0-9])))(:\\d{1,5})?" +
                        "/mc/enrollments/android/([0-9]+)/?(\\?|$)",
                enrollmentsMatch.getUrl())) {
            return null;
        }

        String idSegment = enrollmentsMatch.getMatcher().group();
        String idText = idSegment.replaceAll(UrlParser.PATH_SPLIT_REGEX, EMPTY);
        String matchedUrl = enrollmentsMatch.getUrl();
        URL serverUrl = urlParser.toUrl(matchedUrl.replaceAll("/([0-9]+)/?(\\?|$)", EMPTY));

        if (serverUrl == null) {
            return null;
        }

        // Leading zeros vanish (007 gives 7); a value above Integer.MAX_VALUE, e.g. 3000000000,
        // throws NumberFormatException instead of returning null.
        int enrollmentId = Integer.parseInt(idText);

        return new UrlRuleIdPair(serverUrl, enrollmentId, useCc);
    }

    public static final class UrlRuleIdPair {
        private final URL url;
        private final int enrollmentId;
        private final boolean ccEnabled;

        public UrlRuleIdPair(URL url, int enrollmentId, boolean ccEnabled) {
            this.url = url;
            this.enrollmentId = enrollmentId;
            this.ccEnabled = ccEnabled;
        }

        public final URL getUrl() {
            return url;
        }

        public final int getEnrollmentId() {
            return enrollmentId;
        }

        public final boolean getCcEnabled() {
            return ccEnabled;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (other == null || UrlRuleIdPair.class != other.getClass()) {
                return false;
            }

            UrlRuleIdPair urlRuleIdPair = (UrlRuleIdPair) other;

            return enrollmentId == urlRuleIdPair.enrollmentId &&
                    Objects.equal(url, urlRuleIdPair.url) &&
                    ccEnabled == urlRuleIdPair.ccEnabled;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(url, Integer.valueOf(enrollmentId), Boolean.valueOf(ccEnabled));
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
