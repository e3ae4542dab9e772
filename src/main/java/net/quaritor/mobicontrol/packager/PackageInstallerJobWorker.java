/*
 * Runs one queued package-installer request under WorkManager. The constructor injects the handler
 * and rebuilds the Intent from the URI string that WorkManagerService stored under input_data_key,
 * and doWork passes its action and the intent to the PackageIntentHandler.
 */
package net.quaritor.mobicontrol.packager;

import android.content.Context;
import android.content.Intent;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import java.net.URISyntaxException;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import packager.PackageIntentHandler;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public final class PackageInstallerJobWorker extends Worker {

    public static final Companion Companion = new Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(PackageInstallerJobWorker.class);

    @Inject
    private PackageIntentHandler handler;

    private Intent intent;

    public PackageInstallerJobWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        InjectorAccess.getInjector().injectMembers(this);
        try {
            // A malformed URI is logged and leaves intent null, which doWork then skips.
            intent = Intent.parseUri(workerParams.getInputData().getString("input_data_key"), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            LOGGER.error("Parsing URI error with the intent", e);
        }
    }

    @Override
    public Result doWork() {
        LOGGER.debug("handling work: {}", intent);
        // Both return paths report success, so WorkManager does not retry a skipped or handled
        // request.
        if (intent == null) {
            LOGGER.error("- Skipping null intent");
            return Result.success();
        }

        final String action = intent != null ? intent.getAction() : null;
        handler.handleAction(action, intent);
        return Result.success();
    }

    /**
     * Empty holder with a private constructor and no members.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
