package net.quaritor.mobicontrol.packager;

import a5.i_2;
import a5.o0;
import a5.y_2;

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

        /**
         * The intent travels as a URI string, so only what Intent.toUri encodes reaches
         * PackageInstallerJobWorker.
         */
        public final void enqueue(Context context, final int jobId, Intent work) {
            LOGGER.debug("enqueuing work: {}", work);

            Data inputData = new Data.Builder()
                    .putString("input_data_key", work.toUri(Intent.URI_INTENT_SCHEME))
                    .build();

            y_2 uploadWorkRequest =
                    new y_2.a_2(PackageInstallerJobWorker.class)
                            .n(inputData)
                            .b();

            // jobId becomes the work name, so calls with the same jobId always use the same name
            // string.
            o0.a.a(context).f(String.valueOf(jobId), i_2.APPEND_OR_REPLACE, uploadWorkRequest);
        }
    }
}
