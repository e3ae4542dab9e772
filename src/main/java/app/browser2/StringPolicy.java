/*
 * Writes the stored value unchanged as a bundle string under its key; applyTo has already skipped
 * null values.
 */
package app.browser2;

import android.os.Bundle;

import app.settings.StorageValue;

class StringPolicy extends BasePolicy<String> {
    StringPolicy(String key) {
        super(key);
    }

    @Override
    protected String readValue(StorageValue value) {
        return value.asString().get();
    }

    @Override
    protected void writeValue(Bundle bundle, String value) {
        bundle.putString(getKey(), value);
    }
}
