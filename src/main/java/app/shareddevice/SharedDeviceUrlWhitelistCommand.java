/*
 * Runs a script command that edits the shared-device URL whitelist through UrlWhitelistManager.
 * The first argument selects add or remove, ignoring case, and the optional second argument is a
 * comma-separated URL list whose items are trimmed. Remove without a list clears the whole
 * whitelist, add with a list adds the URLs, and remove with a list removes them. Every other
 * combination is only logged. Any call with at least one argument returns OK.
 */
package app.shareddevice;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SharedDeviceUrlWhitelistCommand implements CommandRunner {

    private static final int REQUIRED_ARGUMENTS = 1;
    private static final String ADD_COMMAND = "add";
    private static final String REMOVE_COMMAND = "remove";
    private static final int URL_ARGUMENT_INDEX = 1;
    private static final int COMMAND_INDEX = 0;
    public static final String SHARED_DEVICE_URL = "shared_device_url";

    private final UrlWhitelistManager urlWhitelistManager;

    @Inject
    public SharedDeviceUrlWhitelistCommand(UrlWhitelistManager urlWhitelistManager) {
        this.urlWhitelistManager = urlWhitelistManager;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        boolean isAddCommand;
        boolean isRemoveCommand;
        List<String> urls;

        // Only an empty array fails, because the URL argument is optional.
        if (arguments.length < REQUIRED_ARGUMENTS) {
            LOGGER.info("Inadequate params, required:{}", REQUIRED_ARGUMENTS);
            return ScriptResult.FAILED;
        }

        String command = arguments[COMMAND_INDEX];
        isAddCommand = StringsKt.equals(ADD_COMMAND, command, true);
        isRemoveCommand = StringsKt.equals(REMOVE_COMMAND, command, true);
        String urlsArgument = ArraysKt.getOrNull(arguments, URL_ARGUMENT_INDEX);

        if (urlsArgument != null) {
            // Splitting keeps empty pieces: "a.com, b.com" becomes [a.com, b.com] after trimming.
            // An empty second argument gives one empty string, so the list is not empty and remove
            // calls removeUrls instead of clear.
            List<String> parts = StringsKt.split(urlsArgument, new String[]{","}, false, 0);
            urls = new ArrayList<>(parts.size());
            for (String url : parts) {
                urls.add(StringsKt.trim(url).toString());
            }
        } else {
            urls = CollectionsKt.emptyList();
        }

        // Branch order matters because remove with an empty list must reach clear before the
        // general remove branch. Add without URLs ends at the invalid-format log yet still returns
        // OK.
        if (isRemoveCommand && urls.isEmpty()) {
            LOGGER.info("Clearing whitelist");
            urlWhitelistManager.clear();
        } else if (isAddCommand && !urls.isEmpty()) {
            LOGGER.info("Adding URLs to whitelist: {}", urls);
            urlWhitelistManager.addUrls(urls);
        } else if (isRemoveCommand) {
            LOGGER.info("Removing URLs from whitelist: {}", urls);
            urlWhitelistManager.removeUrls(urls);
        } else {
            LOGGER.info("Invalid script format.");
        }

        return ScriptResult.OK;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion COMPANION;
    private static final Logger LOGGER;

    static {
        final Logger logger = LoggerFactory.getLogger(SharedDeviceUrlWhitelistCommand.class);
        LOGGER = logger;
        final Companion companion = new Companion();
        COMPANION = companion;
    }
}
