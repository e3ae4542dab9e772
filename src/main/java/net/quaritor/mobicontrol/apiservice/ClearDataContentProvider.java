package net.quaritor.mobicontrol.apiservice;

import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;

import app.script.LegacyScriptExecutor;

import ds.message.LogLevel;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

/**
 * ContentProvider permitting outside apps to clear the app data of another specified app. Only certain apps,
 * verifiable by signing certificate are authorized to pass this permission.
 */

public class ClearDataContentProvider extends VerifiedContentProvider {

    /**
     * One or more dot-separated segments, each starting with a letter followed by word characters,
     * with at least two segments. "com.example.app" matches; "app" and "1com.x" do not. The
     * possessive quantifiers avoid backtracking, and no spaces can reach the script line.
     */
    private static final String APP_ID_REGEX = "^([A-Za-z]\\w*+\\.)++[A-Za-z]\\w*+$";

    private static final Logger LOGGER = LoggerFactory.getLogger(ClearDataContentProvider.class);

    private static final String APPLICATION_TO_CLEAR = "app_to_clear";

    private static final String SCRIPT_STRING_WITH_SPACE = "wipeapplication ";

    @Inject
    MessageBus messageBus;

    @Inject
    LegacyScriptExecutor commandExecutor;


    private boolean clearAppCache(String appId) {
        // For example, "wipeapplication com.example.app".
        String clearCacheScript = SCRIPT_STRING_WITH_SPACE + appId;

        boolean success = commandExecutor.execute(clearCacheScript).isSuccessful();

        if (!success) {
            // The failure is logged locally and also published on the message bus.
            LOGGER.error("script failed to clear app cache");
            messageBus.sendMessage(DsMessage.create("Clear cache script from external App Failed", LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
        }

        return success;
    }

    /**
     * Performance of application clearing is done through this insert API, with the the only necessary values
     * contained in the ContentValues object identified in this class's APPLICATION_TO_CLEAR variable.
     *
     * @param uri    is ignored.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Returned for an unverified caller, a missing or invalid app ID, or a failed script.
        Uri failure = Uri.parse("ClearDataContentProvider-Failed");
        if (isVerifiedCaller(AppPermission.CLEAR_DATA)) {
            // A missing key becomes "", which the regex rejects.
            String appId = values.containsKey(APPLICATION_TO_CLEAR) ?
                    values.getAsString(APPLICATION_TO_CLEAR) : "";

            if (appId == null || !appId.matches(APP_ID_REGEX)) {
                LOGGER.error("Argument '{}' is not a valid Android app ID", appId);
            } else {
                LOGGER.debug("clearing app data for {}", appId);
                if (!appId.isEmpty() && clearAppCache(appId)) {
                    return Uri.parse("ClearDataContentProvider-Success");
                }
            }
        }
        return failure;
    }

}
