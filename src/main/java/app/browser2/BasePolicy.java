/*
 * Base for turning one stored setting into bundle entries: applyTo skips null values, otherwise
 * the subclass converts with readValue and stores with writeValue.
 */
package app.browser2;

import android.os.Bundle;

import app.settings.StorageValue;

abstract class BasePolicy<T> {
	private final String key;

	BasePolicy(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public final void applyTo(Bundle bundle, StorageValue value) {
		if (!value.isNull()) {
			writeValue(bundle, readValue(value));
		}
	}

	protected abstract T readValue(StorageValue value);

	protected abstract void writeValue(Bundle bundle, T value);
}
