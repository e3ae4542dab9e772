/*
 * Splits the stored string on runs of whitespace and writes the pieces as a string array; "a  b"
 * gives [a, b], while leading whitespace adds an empty first element.
 */
package app.browser2;

import android.os.Bundle;

import app.settings.StorageValue;

class StringArrayPolicy extends BasePolicy<String[]> {
    StringArrayPolicy(String key) {
        super(key);
    }

    @Override
    protected String[] readValue(StorageValue value) {
        return value.asString().get().split("\\s+");
    }

    @Override
    protected void writeValue(Bundle bundle, String[] value) {
        bundle.putStringArray(getKey(), value);
    }
}
