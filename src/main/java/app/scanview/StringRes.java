package app.scanview;

import net.quaritor.mobicontrol.core.R;

/**
 * The MobiScan kickoff screen's texts (written: the holder names the first commit's screen reads).
 */
public final class StringRes {
    public static int passwordTitle = R.string.mobiscan_password_title;
    public static int passwordHint = R.string.mobiscan_password_hint;
    public static int passwordInvalid = R.string.mobiscan_password_invalid;
    public static int decryptionFailed = R.string.mobiscan_decryption_failed;
    public static int decryptionFailedToast = R.string.mobiscan_decryption_failed;
    public static int okButton = android.R.string.ok;
    public static int rescanTitle = R.string.mobiscan_rescan_title;
    public static int rescanMessage = R.string.mobiscan_rescan_message;
    public static int rescanPositive = R.string.mobiscan_rescan_positive;
    public static int rescanNegative = R.string.mobiscan_rescan_negative;

    private StringRes() {
    }
}
