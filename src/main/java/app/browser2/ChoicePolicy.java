/*
 * Boolean policy that writes an integer instead: enabledValue when the stored flag is true,
 * disabledValue otherwise, with no inversion on read.
 */
package app.browser2;

import android.os.Bundle;

class ChoicePolicy extends BooleanPolicy {
    private final int enabledValue;
    private final int disabledValue;

    ChoicePolicy(String key, int enabledValue, int disabledValue) {
        super(key, InversionMode.NORMAL);
        this.enabledValue = enabledValue;
        this.disabledValue = disabledValue;
    }

    @Override
    protected void writeValue(Bundle bundle, Boolean value) {
        bundle.putInt(getKey(), value ? enabledValue : disabledValue);
    }
}
