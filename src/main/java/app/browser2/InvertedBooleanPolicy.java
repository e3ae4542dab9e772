/*
 * Boolean policy written as an integer, 1 for true and 0 for false, after the mode's optional
 * inversion.
 */
package app.browser2;

import android.os.Bundle;

class InvertedBooleanPolicy extends BooleanPolicy {
	InvertedBooleanPolicy(String key, InversionMode mode) {
		super(key, mode);
	}

	@Override
	protected void writeValue(Bundle bundle, Boolean value) {
		bundle.putInt(getKey(), value ? 1 : 0);
	}
}
