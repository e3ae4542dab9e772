package certificate;

import android.content.Context;
import android.content.Intent;
import android.util.AndroidRuntimeException;

import com.google.inject.Inject;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class AnyConnectLauncher {
    private static final Logger LOG = LoggerFactory.getLogger(AnyConnectLauncher.class);
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance is used only inside the
     * synchronized buildAnyConnectUri.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.ENGLISH);
    /**
     * Aliases shorter than this are shown whole; with 4 characters kept at each end, at least one
     * character is hidden.
     */
    private static final int MIN_LENGTH = 9;
    private static final int PREFIX_LENGTH = 4;
    private final Context context;

    @Inject
    public AnyConnectLauncher(Context context) {
        this.context = context;
    }

    private static synchronized String buildAnyConnectUri(String keyChainAlias) {
        String anyconnectProfileName = "DoNotUse-Cert_" + maskKeychainAlias(keyChainAlias) + "-Installed_" +
                dateFormat.format(new Date());
        return "anyconnect://create/?" +
                "name=" + anyconnectProfileName +
                "&host=" + "None" +
                "&keychainalias=" + keyChainAlias;
    }

    /**
     * Example: "abcdefghij" (10 characters) becomes "abcd...ghij"; an 8-character alias or null
     * comes back unchanged.
     */
    private static String maskKeychainAlias(String keyChainAlias) {
        if (keyChainAlias != null && keyChainAlias.length() >= MIN_LENGTH) {
            return keyChainAlias.substring(0, PREFIX_LENGTH) + "..." + keyChainAlias.substring(keyChainAlias.length() - PREFIX_LENGTH);
        }
        return keyChainAlias;
    }

    void launchAnyConnect(String keyChainAlias) {
        //invoking anyconnect app with keychain alias as param
        String uri = buildAnyConnectUri(keyChainAlias);
        Intent intent = null;
        try {
            // Intent.URI_INTENT_SCHEME parsing turns the anyconnect URI into an Intent to start.
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            // NEW_TASK is required because the Context may not be an Activity; Android throws
            // AndroidRuntimeException when an activity is started from a non-Activity context
            // without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    );
            context.startActivity(intent);
            LOG.debug("Intent sent to AnyConnect. Please make sure app is installed and 'External Control' is 'Enabled': {}", uri);
        } catch (AndroidRuntimeException e) {
            // If parseUri already failed, intent would still be null, but that case lands in the
            // URISyntaxException branch.
            Preconditions.fail(new Exception(String.format("Failed to launch Intent: %s", intent), e));
        } catch (URISyntaxException e) {
            Preconditions.fail(new Exception(String.format("Failed to convert uri string %s to Intent", uri), e));
        }
    }
}
