/*
 * Boolean policy that reads the stored flag, inverts it in INVERTED mode, and writes it as a
 * bundle boolean under its key.
 */
package app.browser2;

import android.os.Bundle;

import app.settings.StorageValue;

class BooleanPolicy extends BasePolicy<Boolean> {
	private final InversionMode mode;

	BooleanPolicy(String key, InversionMode mode) {
		super(key);
		this.mode = mode;
	}

	@Override
	protected Boolean readValue(StorageValue value) {
		boolean boolValue = value.asBoolean().get();
		// INVERTED flips the stored value, NORMAL passes it through
		return (mode == InversionMode.INVERTED) == !boolValue;
	}

	@Override
	protected void writeValue(Bundle bundle, Boolean value) {
		bundle.putBoolean(getKey(), value);
	}

	public enum InversionMode {
		NORMAL, INVERTED
	}
}
