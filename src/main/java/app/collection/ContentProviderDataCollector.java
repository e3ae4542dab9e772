/*
 * Delivers each collection result by inserting it into a ContentProvider named by a URI string, as
 * a row holding the collector id and the raw buffer bytes. A null insert result or an
 * IllegalArgumentException from the resolver removes the collector for that URI and id. Because of
 * this, a provider that is missing or that refuses the row stops receiving data.
 */
package app.collection;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import executors.ExecutorQualifier;

import app.serial.SerialBuffer;

import app.telemetry.CollectorDispatcher;

public class ContentProviderDataCollector extends CollectionManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentProviderDataCollector.class);
    /**
     * Column names the receiving provider reads from the inserted ContentValues.
     */
    private static final String COLLECTOR_ID_KEY = "collector_id";
    private static final String DATA_KEY = "data";

    private final Context context;

    @Inject
    public ContentProviderDataCollector(final Context context,
                                        final CollectionScheduler collectionScheduler,
                                        final CollectorDispatcher factory,
                                        final ContentProviderCollectorStore storageEngine,
                                        @ExecutorQualifier final Executor executor) {
        super(collectionScheduler, factory, storageEngine, executor);
        this.context = context;
    }

    @Override
    protected void onResult(final SerialBuffer buffer, final String uriHolder, final int collectorId) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLLECTOR_ID_KEY, collectorId);
            values.put(DATA_KEY, buffer.getData());

            // ContentResolver.insert throws IllegalArgumentException when no provider matches the
            // URI; that case is handled in the catch below.
            Uri result = context.getContentResolver().insert(Uri.parse(uriHolder), values);

            // A null Uri means the provider did not accept the row, and it is treated like a
            // missing provider.
            if (result == null) {
                LOGGER.error("Stopping data collection because specified ContentProvider returned null");
                removeCollector(uriHolder, collectorId);
            }
        } catch (IllegalArgumentException e) {
            LOGGER.error("Stopping data collection because specified ContentProvider doesn't exist", e);
            removeCollector(uriHolder, collectorId);
        }
    }
}
