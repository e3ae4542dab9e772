/*
 * Opens an enrollment address in a browser by starting an ACTION_VIEW intent from the injected
 * context. launchWithRuleTag opens the given URL unchanged when the rule tag is empty. Otherwise
 * it first builds a new https address from the URL's authority, the fixed ruleTags path and the
 * tag.
 */
package garvanix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.quaritor.mobicontrol.enrollment.restful.ui.TallaZoLauncher;

public final class AmapiEnrollmentNavigator extends TallaZoLauncher {
    private static final Logger LOG = LoggerFactory.getLogger(AmapiEnrollmentNavigator.class);
    private static final String RULE_TAG_PATH = "/enrollment/android/agentless/ruleTags/";
    private static final String HTTPS_SCHEME = "https://";
    public static final Companion Companion = new Companion();
    private final Context context;

    @Inject
    public AmapiEnrollmentNavigator(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void launchWithRuleTag(URL enrollmentUrl, String ruleTag) {
        // An empty tag keeps the whole original URL, including its path and query. A null tag
        // throws here.
        if (ruleTag.length() == 0) {
            String url = enrollmentUrl.toString();
            openInBrowser(url);
            return;
        }

        openInBrowser(buildRuleTagUrl(enrollmentUrl, ruleTag));
    }

    /**
     * Only the authority (host and optional port) is kept, the scheme is always https, and the tag
     * is appended as given. For example, authority h:8443 and tag abc give the scheme, then
     * h:8443, then the rule-tag path, then abc.
     */
    private String buildRuleTagUrl(URL enrollmentUrl, String ruleTag) {
        return HTTPS_SCHEME + enrollmentUrl.getAuthority()
                + RULE_TAG_PATH + ruleTag;
    }

    private void openInBrowser(String url) {
        LOG.debug("Navigate enrollment URL into browser to initiate AMAPI provisioning");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The flag lets the activity start when the injected context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.error("Failed to navigate to browser", e);
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
