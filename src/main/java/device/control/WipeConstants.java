/*
 * Holder for wipe intent actions and flag values. FLAG_WIPE_DATA is the lowest bit, which
 * WipeDataHandler tests to choose a full device wipe.
 */
package device.control;

public final class WipeConstants {
    private WipeConstants(){}

    public static final String MASTER_CLEAR_ACTION = "android.intent.action.MASTER_CLEAR";
    public static final String FORMAT_AND_RESET_ACTION = "com.android.internal.os.storage.FORMAT_AND_FACTORY_RESET";

    public static final int  FLAG_NONE = 0;
    public static final int FLAG_WIPE_DATA = 1;
}
