/*
 * Pulls the value of the element whose id is CSRFToken out of an HTML body with a regular
 * expression. For id="CSRFToken" value="abc" it returns abc. The id must come before value with
 * only whitespace between them, and no match gives an empty string.
 */
package velbevan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CsrfTokenExtractor {
    public static final CsrfTokenExtractor INSTANCE = new CsrfTokenExtractor();

    private static final String CSRF_TOKEN_PATTERN = "id=\"CSRFToken\"\\s+value=\"([^\"]+)\"";
    private CsrfTokenExtractor() {
    }

    public final String extractToken(String htmlBody) {
        Matcher matcher = Pattern.compile(CSRF_TOKEN_PATTERN, Pattern.DOTALL)
                .matcher(htmlBody);
        if(matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }
}
