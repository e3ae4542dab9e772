package enrollment.migration;

import com.google.common.base.Objects;

import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Parses a deployment server's address typed on the enrolment screen (a host, an address or an
 * https URL with at most a "/" and a cc=0 or cc=1 query) into the server's restful enrolment URL
 * and the cc flag, as UrlRuleParser does for a URL with a rule id. Rejected input gives null.
 */
public final class EnrollmentUrlParser extends UrlParser<EnrollmentUrlParser.UrlWithParams> {

    private static final Pattern HOST_URL = Pattern.compile(
            "^https://(((([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]))"
                    + "|((([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)+([A-Za-z]|[A-Za-z][A-Za-z0-9\\-]*[A-Za-z0-9])))(:\\d{1,5})?"
                    + "/?(\\?cc=[01])?/?$");

    @Override
    public UrlWithParams parse(String urlString) {
        final URL url = UrlParser.Companion.toUrl(urlString.toLowerCase(Locale.ROOT));
        if (url == null || !HOST_URL.matcher(url.toString()).matches()) {
            return null;
        }
        final boolean useCc = Objects.equal(url.getQuery(), UrlParser.CC_QUERY_FLAG);
        final String port = url.getPort() == -1 ? "" : ":" + url.getPort();
        final URL enrollmentUrl = UrlParser.Companion.toUrl("https://" + url.getHost() + port + "/mc/enrollments/android");
        return enrollmentUrl == null ? null : new UrlWithParams(enrollmentUrl, useCc);
    }

    public static final class UrlWithParams {
        private final URL url;
        private final boolean enabled;

        public UrlWithParams(URL url, boolean enabled) {
            this.url = url;
            this.enabled = enabled;
        }

        public URL getUrl() {
            return url;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
