/*
 * Parses an enrollment link ending in an alphanumeric PIN into the server's enrollment endpoint
 * URL, the PIN and a cc flag, returning null whenever a step fails. The link is lowercased, made a
 * URL, checked, rewritten to the /mc/enrollments/android form and checked again. The PIN and the
 * endpoint are then cut from that rewritten string.
 */
package enrollment.migration;

import com.google.common.base.Objects;

import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

public final class PinUrlRuleParser extends UrlParser<PinUrlRuleParser.PinUrlRuleIdPair> {

    private static final String EMPTY = "";

    public static final Companion Companion = new Companion();

    @Override
    public PinUrlRuleIdPair parse(String urlString) {
        final UrlParser.Companion urlParser = UrlParser.Companion;
        // Lowercasing first makes the returned PIN and URL lowercase; a null urlString throws
        // NullPointerException here.
        final URL url = urlParser.toUrl(urlString.toLowerCase(Locale.ROOT));

        if (url == null) {
            return null;
        }

        // Only a query of exactly cc=1 sets the flag.
        boolean useCc = Objects.equal(url.getQuery(), UrlParser.CC_QUERY_FLAG);
        String lowercaseUrl = url.toString();

        // Needs https, an IPv4 address or dotted host name, an optional port and an optional
        // /enrollment prefix, then one alphanumeric segment followed by an optional ? and cc=0 or
        // cc=1. Http links or extra segments return null.
        if (!Pattern.matches(
                "^https://(((([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]))" +
                        "|((([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)+([A-Za-z]|[A-Za-z][A-Za-z0-9\\-]*[A-Za-z0-9])))(:\\d{1,5})?" +
                        "(/enrollment)?/([a-zA-Z0-9]+)/?(\\?|$)(cc=[01])?/?$",
                lowercaseUrl
        )) {
            return null;
        }

        String shortenedUrl = lowercaseUrl.replace("/enrollment/", "/");
        MatchedUrl shortMatch = new MatchedUrl(shortenedUrl, Pattern.compile("/([a-zA-Z0-9]+)/?(\\?|$)").matcher(shortenedUrl));

        if (!shortMatch.getMatcher().find()) {
            return null;
        }

        String urlSubstring = shortMatch.getUrl().substring(0, shortMatch.getMatcher().start());
        String enrollmentsUrl = urlSubstring + "/mc/enrollments/android" + shortMatch.getMatcher().group();

        // The matcher still belongs to shortenedUrl, so group() below returns /abc12? from there.
        MatchedUrl enrollmentsMatch = new MatchedUrl(enrollmentsUrl, shortMatch.getMatcher());

        if (!Pattern.matches(
                "^https://(((([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]))" +
                        "|((([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)+([A-Za-z]|[A-Za-z][A-Za-z0-9\\-]*[A-Za-z0-9])))(:\\d{1,5})?" +
                        "/mc/enrollments/android/([a-zA-Z0-9]+)/?(\\?|$)",
                enrollmentsMatch.getUrl())) {
            return null;
        }

        String idSegment = enrollmentsMatch.getMatcher().group();
        // Removing ? and / from /abc12? leaves the PIN abc12.
        String enrollmentPin = idSegment.replaceAll(UrlParser.PATH_SPLIT_REGEX, EMPTY);
        String matchedUrl = enrollmentsMatch.getUrl();
        URL serverUrl = urlParser.toUrl(matchedUrl.replaceAll("/([a-zA-Z0-9]+)/?(\\?|$)", EMPTY));

        if (serverUrl == null) {
            return null;
        }

        return new PinUrlRuleIdPair(serverUrl, enrollmentPin, useCc);
    }

    public static final class PinUrlRuleIdPair {
        private final URL url;
        private final String enrollmentPin;
        private final boolean ccEnabled;

        public PinUrlRuleIdPair(URL url, String enrollmentPin, boolean ccEnabled) {
            this.url = url;
            this.enrollmentPin = enrollmentPin;
            this.ccEnabled = ccEnabled;
        }

        public final boolean getCcEnabled() {
            return this.ccEnabled;
        }

        public final String getEnrollmentPin() {
            return this.enrollmentPin;
        }

        public final URL getUrl() {
            return this.url;
        }

        /**
         * Value equality over URL, PIN and flag, matching hashCode below.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (other == null || PinUrlRuleIdPair.class != other.getClass()) {
                return false;
            }

            PinUrlRuleIdPair pinUrlRuleIdPair = (PinUrlRuleIdPair) other;

            return Objects.equal(enrollmentPin, pinUrlRuleIdPair.enrollmentPin)
                    && Objects.equal(url, pinUrlRuleIdPair.url)
                    && ccEnabled == pinUrlRuleIdPair.ccEnabled;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(url, enrollmentPin, Boolean.valueOf(ccEnabled));
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
