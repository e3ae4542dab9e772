/*
 * Immutable value that holds eleven web view options: ten booleans and an integer cache mode. New
 * variants come from copy, which takes all eleven values, or from copyDefaults, which uses a bit
 * mask to choose, option by option, between the source's value and a passed one. equals and
 * hashCode cover all eleven fields, so two instances with the same values are equal and hash
 * alike. Each option has an is/get getter pair, and both getters read the same field.
 */
package lockdown;

public final class LockdownWebViewSettings {
    private final boolean saveFormData;
    private final boolean isLocationEnabled;
    /**
     * Despite the is prefix, this is an int. It is stored as given with no range check, and both
     * getCacheMode and getCacheModeValue return it.
     */
    private final int isCacheMode;
    private final boolean isJScriptEnabled;
    private final boolean isNeedInitialFocus;
    private final boolean isDOMStorageEnabled;
    private final boolean isZoomEnabled;
    private final boolean isBuiltInZoomEnabled;
    private final boolean isWideViewEnabled;
    private final boolean isJScriptNewWindowEnabled;
    private final boolean isAllowDownload;


    /**
     * The parameter order here is the same order that copy, copyDefaults, equals, hashCode and
     * toString follow. Swapping two adjacent boolean arguments still compiles, so callers must
     * keep to this order.
     */
    public LockdownWebViewSettings(boolean saveFormData, boolean isLocationEnabled, int isCacheMode, boolean isJScriptEnabled, boolean isNeedInitialFocus, boolean isDOMStorageEnabled, boolean isZoomEnabled, boolean isBuiltInZoomEnabled, boolean isWideViewEnabled, boolean isJScriptNewWindowEnabled, boolean isAllowDownload) {
        this.saveFormData = saveFormData;
        this.isLocationEnabled = isLocationEnabled;
        this.isCacheMode = isCacheMode;
        this.isJScriptEnabled = isJScriptEnabled;
        this.isNeedInitialFocus = isNeedInitialFocus;
        this.isDOMStorageEnabled = isDOMStorageEnabled;
        this.isZoomEnabled = isZoomEnabled;
        this.isBuiltInZoomEnabled = isBuiltInZoomEnabled;
        this.isWideViewEnabled = isWideViewEnabled;
        this.isJScriptNewWindowEnabled = isJScriptNewWindowEnabled;
        this.isAllowDownload = isAllowDownload;
    }

    /**
     * Each bit of type, in constructor order (1 for saveFormData up to 1024 for isAllowDownload),
     * keeps the source's value when set and takes the passed argument when clear. For example,
     * type 5 keeps saveFormData and cacheMode from the source and takes the other nine from the
     * arguments. Type 0 takes every argument, and type 2047 gives an instance equal to the source.
     * Bits above 1024 and the marker argument are never read, and the source must be non-null
     * because its copy method is called.
     */
    public static LockdownWebViewSettings copyDefaults(LockdownWebViewSettings lockdownWebViewSettings,
                                                boolean saveFormData,
                                                boolean isLocationEnabled,
                                                int isCacheMode,
                                                boolean isJScriptEnabled,
                                                boolean isNeedInitialFocus,
                                                boolean isDOMStorageEnabled,
                                                boolean isZoomEnabled,
                                                boolean isBuiltInZoomEnabled,
                                                boolean isWideViewEnabled,
                                                boolean isJScriptNewWindowEnabled,
                                                boolean isAllowDownload,
                                                int type, Object marker) {
        // The result is always a new instance, and the source is left unchanged.
        return lockdownWebViewSettings.copy(
                (type & 1) != 0 ? lockdownWebViewSettings.saveFormData : saveFormData,
                (type & 2) != 0 ? lockdownWebViewSettings.isLocationEnabled : isLocationEnabled,
                (type & 4) != 0 ? lockdownWebViewSettings.isCacheMode : isCacheMode,
                (type & 8) != 0 ? lockdownWebViewSettings.isJScriptEnabled : isJScriptEnabled,
                (type & 16) != 0 ? lockdownWebViewSettings.isNeedInitialFocus : isNeedInitialFocus,
                (type & 32) != 0 ? lockdownWebViewSettings.isDOMStorageEnabled : isDOMStorageEnabled,
                (type & 64) != 0 ? lockdownWebViewSettings.isZoomEnabled : isZoomEnabled,
                (type & 128) != 0 ? lockdownWebViewSettings.isBuiltInZoomEnabled : isBuiltInZoomEnabled,
                (type & 256) != 0 ? lockdownWebViewSettings.isWideViewEnabled : isWideViewEnabled,
                (type & 512) != 0 ? lockdownWebViewSettings.isJScriptNewWindowEnabled : isJScriptNewWindowEnabled,
                (type & 1024) != 0 ? lockdownWebViewSettings.isAllowDownload : isAllowDownload
        );
    }


    public final boolean isSaveFormData() {
        return this.saveFormData;
    }

    public final boolean isJScriptNewWindowEnabled() {
        return this.isJScriptNewWindowEnabled;
    }

    public final boolean isAllowDownload() {
        return this.isAllowDownload;
    }

    public final boolean isLocationEnabled() {
        return this.isLocationEnabled;
    }

    /**
     * Returns the same field as getCacheModeValue.
     */
    public final int getCacheMode() {
        return this.isCacheMode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Because the class is final, this instanceof check keeps equals symmetric, and every
        // field after it, including the int cache mode, is compared by value.
        if (!(other instanceof LockdownWebViewSettings)) return false;
        LockdownWebViewSettings that = (LockdownWebViewSettings) other;
        if (saveFormData != that.saveFormData) return false;
        if (isLocationEnabled != that.isLocationEnabled) return false;
        if (isCacheMode != that.isCacheMode) return false;
        if (isJScriptEnabled != that.isJScriptEnabled) return false;
        if (isNeedInitialFocus != that.isNeedInitialFocus) return false;
        if (isDOMStorageEnabled != that.isDOMStorageEnabled) return false;
        if (isZoomEnabled != that.isZoomEnabled) return false;
        if (isBuiltInZoomEnabled != that.isBuiltInZoomEnabled) return false;
        if (isWideViewEnabled != that.isWideViewEnabled) return false;
        if (isJScriptNewWindowEnabled != that.isJScriptNewWindowEnabled) return false;
        return isAllowDownload == that.isAllowDownload;
    }


    public final boolean isJScriptEnabled() {
        return this.isJScriptEnabled;
    }

    public final boolean isNeedInitialFocus() {
        return this.isNeedInitialFocus;
    }

    public final boolean isDOMStorageEnabled() {
        return this.isDOMStorageEnabled;
    }

    @Override
    public int hashCode() {
        // The fields are mixed in the same order that equals compares them, each time multiplying
        // by 31. Boolean.hashCode gives 1231 for true and 1237 for false. So with saveFormData
        // true and isLocationEnabled false, the first two steps give 1231, then 31 × 1231 + 1237 =
        // 39398. Overflow wraps as ordinary int arithmetic.
        int result = Boolean.hashCode(saveFormData);
        result = 31 * result + Boolean.hashCode(isLocationEnabled);
        result = 31 * result + Integer.hashCode(isCacheMode);
        result = 31 * result + Boolean.hashCode(isJScriptEnabled);
        result = 31 * result + Boolean.hashCode(isNeedInitialFocus);
        result = 31 * result + Boolean.hashCode(isDOMStorageEnabled);
        result = 31 * result + Boolean.hashCode(isZoomEnabled);
        result = 31 * result + Boolean.hashCode(isBuiltInZoomEnabled);
        result = 31 * result + Boolean.hashCode(isWideViewEnabled);
        result = 31 * result + Boolean.hashCode(isJScriptNewWindowEnabled);
        result = 31 * result + Boolean.hashCode(isAllowDownload);
        return result;
    }

    public final boolean isZoomEnabled() {
        return this.isZoomEnabled;
    }

    public final boolean isBuiltInZoomEnabled() {
        return this.isBuiltInZoomEnabled;
    }

    public final boolean isWideViewEnabled() {
        return this.isWideViewEnabled;
    }

    /**
     * Builds the result only from the eleven arguments and reads none of the receiver's fields. It
     * is the step that copyDefaults ends with.
     */
    public final LockdownWebViewSettings copy(boolean saveFormData,
                                       boolean isLocationEnabled,
                                       int isCacheMode,
                                       boolean isJScriptEnabled,
                                       boolean isNeedInitialFocus,
                                       boolean isDOMStorageEnabled,
                                       boolean isZoomEnabled,
                                       boolean isBuiltInZoomEnabled,
                                       boolean isWideViewEnabled,
                                       boolean isJScriptNewWindowEnabled,
                                       boolean isAllowDownload) {
        return new LockdownWebViewSettings(saveFormData, isLocationEnabled, isCacheMode, isJScriptEnabled, isNeedInitialFocus, isDOMStorageEnabled, isZoomEnabled, isBuiltInZoomEnabled, isWideViewEnabled, isJScriptNewWindowEnabled, isAllowDownload);
    }

    /**
     * The get-prefixed getters from here down repeat the is-prefixed ones above, and each pair
     * reads the same field, so callers may use either form.
     */
    public final boolean getSaveFormData() {
        return this.saveFormData;
    }

    public final boolean getAllowDownload() {
        return this.isAllowDownload;
    }

    public final boolean getBuiltInZoomEnabled() {
        return this.isBuiltInZoomEnabled;
    }


    public final int getCacheModeValue() {
        return this.isCacheMode;
    }

    public final boolean getDomStorageEnabled() {
        return this.isDOMStorageEnabled;
    }

    public final boolean getJScriptEnabled() {
        return this.isJScriptEnabled;
    }

    public final boolean getJScriptNewWindowEnabled() {
        return this.isJScriptNewWindowEnabled;
    }

    public final boolean getLocationEnabled() {
        return this.isLocationEnabled;
    }

    public final boolean getNeedInitialFocus() {
        return this.isNeedInitialFocus;
    }

    public final boolean getWideViewEnabled() {
        return this.isWideViewEnabled;
    }

    public final boolean getZoomEnabled() {
        return this.isZoomEnabled;
    }

    @Override
    public String toString() {
        // Lists all eleven fields under their field names, in constructor order.
        return "LockdownWebViewSettings(saveFormData=" + this.saveFormData + ", isLocationEnabled=" + this.isLocationEnabled + ", isCacheMode=" + this.isCacheMode + ", isJScriptEnabled=" + this.isJScriptEnabled + ", isNeedInitialFocus=" + this.isNeedInitialFocus + ", isDOMStorageEnabled=" + this.isDOMStorageEnabled + ", isZoomEnabled=" + this.isZoomEnabled + ", isBuiltInZoomEnabled=" + this.isBuiltInZoomEnabled + ", isWideViewEnabled=" + this.isWideViewEnabled + ", isJScriptNewWindowEnabled=" + this.isJScriptNewWindowEnabled + ", isAllowDownload=" + this.isAllowDownload + ")";
    }
}
