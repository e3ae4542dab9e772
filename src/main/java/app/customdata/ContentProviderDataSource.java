/*
 * Loads custom data whose value is kept in the stored custom data table rather than in a file. The
 * key is the last '/'-separated segment of the item's path. It is checked for emptiness first and
 * then looked up with build type "CONTENT", and a missing row becomes a load exception.
 */
package app.customdata;

import com.google.inject.Inject;

import app.util2.StringUtils;
import kotlin.text.StringsKt;

public final class ContentProviderDataSource implements CustomDataSchemeHandler {
    public static final Companion Companion = new Companion();
    private static final String CONTENT_TYPE = "CONTENT";
    private final StoredCustomDataStorage storage;

    @Inject
    public ContentProviderDataSource(StoredCustomDataStorage storedCustomDataStorage) {
        this.storage = storedCustomDataStorage;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    private final String readStoredContent(String key) throws CustomDataLoadException {
        String storedValue = this.storage.getStoredValue(key, CONTENT_TYPE);
        if (storedValue != null) {
            return storedValue;
        }
        throw new CustomDataLoadException("No stored content provider custom data for key '" + key + "'.");
    }

    private final void validateContentConfig(CustomDataItem customDataItem) throws CustomDataLoadException {
        String path = customDataItem.getPath();
        // A path with no '/' is used whole; for "/store/myKey" the key is "myKey", while "/store/"
        // gives an empty key and fails here.
        if (StringUtils.isEmpty(path != null ? StringsKt.substringAfterLast(path, '/', path) : null)) {
            throw new CustomDataLoadException("Key parameter for content provider custom data config is empty.");
        }
    }

    @Override
    public CustomData load(CustomDataItem config) throws CustomDataLoadException {
        validateContentConfig(config);
        String name = config.getName();
        String path = config.getPath();
        // Uses the same key derivation as validateContentConfig, so the two must stay in step.
        return new EmptyCustomDataValue(name, readStoredContent(StringsKt.substringAfterLast(path, '/', path)));
    }
}
