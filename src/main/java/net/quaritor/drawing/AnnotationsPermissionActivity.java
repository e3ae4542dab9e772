/*
 * Sends the user to the system screen that grants this package the draw-over-other-apps
 * permission, then reports the outcome as a local broadcast. onCreate opens that settings page for
 * a result, and onActivityResult finishes the activity when its own request returns. onPostCreate
 * starts a SupplementaryPermissionChecker bound to this activity. onDestroy marks that checker
 * done and broadcasts whether the permission is now held.
 */
package net.quaritor.drawing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

@TargetApi(Build.VERSION_CODES.M)
public final class AnnotationsPermissionActivity extends Activity {

    /**
     * Action of the result broadcast; the extra under EXTRAS_OVERLAY_RESULT carries
     * Activity.RESULT_OK or Activity.RESULT_CANCELED.
     */
    public static final String ACTION_OVERLAY_RESULT = "net.quaritor.drawing.ACTION_OVERLAY_RESULT";
    public static final String EXTRAS_OVERLAY_RESULT = "result";

    private static final String TAG = "Annotations";

    private static final int REQUEST_CODE = 912088;

    boolean isActivityRunning;
    private SupplementaryPermissionChecker supplementaryPermissionChecker;

    /**
     * The outcome is read from Settings.canDrawOverlays at the moment of the call, not from the
     * settings screen's result code, so it reflects whatever the user actually left switched on.
     */
    private void notifyResult() {
        boolean canDrawOverlays = Settings.canDrawOverlays(this);
        Log.i(TAG, "[notifyResult] >>> canDrawOverlays=" + canDrawOverlays);
        Intent i = new Intent(ACTION_OVERLAY_RESULT);
        i.putExtra(EXTRAS_OVERLAY_RESULT, canDrawOverlays ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        Log.i(TAG, "Permission activity result, result=" + resultCode + ", reqCode=" + reqCode);
        // Only this activity's own request finishes it; finishing leads to onDestroy, which sends
        // the result broadcast.
        if (reqCode == REQUEST_CODE) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "[AnnotationsPermissionActivity][onCreate]");
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Directing to Android draw-over permissions ..");
        // The "package:" URI opens the permission page for this app rather than the general list.
        startActivityForResult(
                new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                REQUEST_CODE
        );
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "[AnnotationsPermissionActivity][onDestroy]");
        // onDestroy relies on the checker created in onPostCreate; it is marked done before the
        // result is broadcast.
        supplementaryPermissionChecker.markDone();
        notifyResult();
        isActivityRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.v(TAG, "[AnnotationsPermissionActivity][onPostCreate]");
        super.onPostCreate(savedInstanceState);
        // True only between onPostCreate and onDestroy.
        isActivityRunning = true;
        supplementaryPermissionChecker = new SupplementaryPermissionChecker(this);
        supplementaryPermissionChecker.execute();
    }

}
