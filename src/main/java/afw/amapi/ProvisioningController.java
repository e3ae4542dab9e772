package afw.amapi;

import android.app.Activity;
import android.os.PersistableBundle;

/**
 * Interface to control amapi provisioning lifecycle.
 */
public interface ProvisioningController {

    /**
     * Start provisioning using a bundle containing the keys.
     *
     * @param activity    current activity to obtain result
     * @param requestCode request code of activity
     * @param params      bundle containing key values
     */
    void start(Activity activity, int requestCode, PersistableBundle params);

    /**
     * Handle activity result.
     *
     * @param resultCode result
     * @return true if provisioning is complete otherwise false
     */
    boolean handleResult(int resultCode);

    /**
     * Start unsupported action.
     *
     * @param activity    current activity to obtain result
     * @param requestCode request code of activity
     * @param json        json to be parsed
     */
    void startUnsupported(Activity activity, int requestCode, String json);

    /**
     * Start provisioning using a string parsed as {@link android.os.Parcelable}.
     *
     * @param activity    current activity to obtain result
     * @param requestCode request code of activity
     * @param json        string to be parsed
     */
    void startFromString(Activity activity, int requestCode, String json);

    /**
     * BaseProvisioningController does not implement this, so every concrete controller must supply
     * it.
     */
    void reset();

    /**
     * BaseProvisioningController does not implement this, so every concrete controller must supply
     * it.
     */
    void cancel();
}
