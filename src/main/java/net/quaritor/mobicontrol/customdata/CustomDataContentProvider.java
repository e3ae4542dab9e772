/*
 * Content provider whose insert writes each key/value pair of the supplied ContentValues into
 * stored custom data, tagged with the CONTENT type. Only callers that pass the WRITE_CUSTOM_DATA
 * check in the verified base class get anything stored. Each value is stored in its toString form,
 * whatever its original type.
 */
package net.quaritor.mobicontrol.customdata;

import android.content.ContentValues;
import android.net.Uri;

import com.google.inject.Inject;

import app.customdata.StoredCustomDataStorage;

import java.util.Map;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content provider that stores custom data values inserted by verified callers
 */
public class CustomDataContentProvider extends VerifiedContentProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomDataContentProvider.class);
    /**
     * Source tag stored with every value inserted through this provider.
     */
    private static final String CONTENT_PROVIDER_BUILD_TYPE = "CONTENT";

    /**
     * The storage is field-injected, because the platform creates content providers through a
     * no-arg constructor.
     */
    @Inject
    private StoredCustomDataStorage storedCustomDataStorage;

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isVerifiedCaller(AppPermission.WRITE_CUSTOM_DATA)) {
            if (values != null && values.valueSet() != null) {
                for (Map.Entry<String, Object> contentValue : values.valueSet()) {
                    // A null value is skipped with an error log, and the remaining entries are
                    // still stored.
                    if (contentValue.getValue() == null) {
                        LOGGER.error("Unexpected null value for content key '{}'", contentValue.getKey());
                        continue;
                    }
                    storedCustomDataStorage.storeValue(
                            contentValue.getKey(),
                            CONTENT_PROVIDER_BUILD_TYPE,
                            contentValue.getValue().toString()
                    );
                    LOGGER.debug("Stored custom data value '{}' for content key '{}'", contentValue.getValue(), contentValue.getKey());
                }
            }

            // A verified caller gets the input URI back unchanged, even when values is null or
            // every entry was skipped. An unverified caller gets null and nothing is stored.
            return uri;
        } else {
            return null;
        }
    }


}
