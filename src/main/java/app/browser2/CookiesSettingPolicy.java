/*
 * Maps the stored cookie choice to an integer written under Chrome's DefaultCookiesSetting key.
 */
package app.browser2;

import android.os.Bundle;

import java.util.Map;

import app.settings.StorageValue;

import util.MapFactory;

public class CookiesSettingPolicy extends BasePolicy<Integer> {
    public static final int ALLOW_VALUE = 1;
    public static final int BLOCK_VALUE = 2;
    public static final int SESSION_ONLY_VALUE = 4;

    // Stored value -> Chrome cookie setting; 255 stands for a missing value
    private static final Map<Integer, Integer> VALUE_MAP;
    static {
        VALUE_MAP = MapFactory.fromPairs(new Object[]{255, ALLOW_VALUE, 0, BLOCK_VALUE, 1, SESSION_ONLY_VALUE});
    }

    public CookiesSettingPolicy() {
        super("DefaultCookiesSetting");
    }

    @Override
    protected Integer readValue(StorageValue value) {
        // A value with no integer form becomes 255 and so ALLOW_VALUE 1; stored 0 writes 2 and
        // stored 1 writes 4. Only 0, 1 and 255 have entries, so any other number yields null.
        return VALUE_MAP.get(value.asInteger().or(255));
    }

    @Override
    protected void writeValue(Bundle bundle, Integer value) {
        bundle.putInt(getKey(), value);
    }
}
