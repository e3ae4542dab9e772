/*
 * Applies a mobile-data on/off request, taken from ContentValues, through MobileDataController.
 */
package app.provider;

import android.content.ContentValues;

import java.util.Objects;

import javax.inject.Inject;

import mobiledata2.MobileDataController;

public final class MobileDataProvider {
    public final static Companion COMPANION = new Companion();
    private static final String MOBILE_DATA_KEY = "mobile_data";
    private final MobileDataController mobileSettingsManager;

    public static final class Companion {
        private Companion() {
        }
    }

    @Inject
    public MobileDataProvider(MobileDataController mobileSettingsManager) {
        this.mobileSettingsManager = mobileSettingsManager;
    }

    /**
     * Returns the controller's result when the "mobile_data" key is present, and false when the
     * values are null or the key is absent. If the key holds null, or a value that getAsBoolean
     * cannot convert, requireNonNull throws NullPointerException.
     */
    public final boolean applyValues(ContentValues contentValues) {
        if (contentValues != null && contentValues.containsKey(MOBILE_DATA_KEY)) {
            Boolean mobileDataEnabled = contentValues.getAsBoolean(MOBILE_DATA_KEY);
            MobileDataController mobileDataController = this.mobileSettingsManager;
            Objects.requireNonNull(mobileDataEnabled);
            return mobileDataController.setMobileData(mobileDataEnabled);
        }
        return false;
    }
}
