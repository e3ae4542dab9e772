/*
 * Base Service whose companion turns an Intent into a one-time WorkManager request run by
 * PackageInstallerJobWorker.
 */
package net.quaritor.mobicontrol.packager;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkManagerService extends Service {

    public static final Companion Companion = new Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkManagerService.class);

    public static final class Companion {
        private Companion() {
        }

        public final void enqueue(Context context, final int jobId, Intent work) {
            LOGGER.debug("enqueuing work: {}", work);

            // The intent is stored as an intent-scheme URI string because WorkManager input Data
            // holds only simple values; the worker parses it back with the same scheme.
            Data inputData = new Data.Builder()
                    .putString("input_data_key", work.toUri(Intent.URI_INTENT_SCHEME))
                    .build();

            OneTimeWorkRequest uploadWorkRequest =
                    new OneTimeWorkRequest.Builder(PackageInstallerJobWorker.class)
                            .setInputData(inputData)
                            .build();

            // Unique work named by the job id: APPEND_OR_REPLACE chains this request after pending
            // work of that name, or starts a new chain if the existing one failed or was
            // cancelled.
            WorkManager.Companion.getInstance(context).enqueueUniqueWork(String.valueOf(jobId), ExistingWorkPolicy.APPEND_OR_REPLACE, uploadWorkRequest);
        }
    }
}
