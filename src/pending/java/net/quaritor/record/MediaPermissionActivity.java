/*
 * Leads the user from a terms page, or straight past it when bypass is asked for, through runtime
 * permission prompts to a media projection intent. After agreement, setTcResolved checks the
 * requested permissions; once they are granted, handlePostGrantPermissions reuses the cached
 * projection intent or starts the system screen-capture request, whose answer arrives in
 * onActivityResult. Outcomes are reported on the local PROJECTION_COMPLETED action, and the
 * cancelled flag keeps the cancel broadcast to one. The window's visibility is announced
 * separately with ACTION_TC_DISPLAY broadcasts, and a fresh ACTION_TC_INVALID broadcast closes the
 * screen.
 */
package net.quaritor.record;

import broadcast.LocalBroadcastHelper;

import screenrecord.LayoutResourceIds;
import screenrecord.StringResourceIds;
import screenrecord.ViewResourceIds;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import permission.PermissionRequester;

import system.SelfPermissionChecker;

/**
 * MediaPermissionActivity will present recording T&C to the user, grant permissions and obtain intent for recording session using MediaProjectionManager.
 */
public class MediaPermissionActivity extends Activity {

    /**
     * The request codes derive from this base: 3835 for the screen-capture request and 3836 for
     * the permission request, which lets the two result callbacks tell their replies apart.
     */
    private static final int BASE_REQ_CODE = 3834;
    private static final int MEDIA_PROJECTION_REQ_CODE = BASE_REQ_CODE + 1;
    private static final int PERMISSION_REQ_CODE = BASE_REQ_CODE + 2;

    public static final String ACTION_TC_DISPLAY = "net.quaritor.record.ACTION_TC_DISPLAY";
    public static final String ACTION_TC_INVALID = "net.quaritor.record.ACTION_TC_INVALID";
    public static final String EXTRAS_TC_DISPLAY_STATUS = "status";
    public static final String EXTRAS_TC_INVALID_TIMESTAMP = "timestamp";

    private WebView termsAndConditionsWebView;
    private String[] dangerousPermissions;
    /**
     * Set once the terms are accepted or bypassed; while it is false, onDestroy reports a
     * cancellation.
     */
    private boolean tcResolved;
    private Intent mediaProjectionCachedIntent;   // Projection intent passed in by the caller; if set, no new screen capture request is made
    private MediaProjectionManager projectionManager;
    private LocalBroadcastHelper localBroadcastManager;
    private boolean cancelled;          // if true, action cancel was already sent


    /**
     * Trigger MediaPermission activity with requested permissions and media projection intent (if available)
     *
     * @param context               The application/activity context to use.
     * @param permissions           Array of permissions to request
     * @param mediaProjectionIntent warm-cache intent from previous media projection session, or null if requires new projection session.
     */
    public static void requestPermissions(final Context context, final String[] permissions, final Intent mediaProjectionIntent, final boolean bypassTc) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; the extras set
        // below are read back in onCreate, and bypassTc skips the terms page.
        final Intent trigger = new Intent(context, MediaPermissionActivity.class);
        trigger.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        trigger.putExtra("permissions", permissions);
        if (mediaProjectionIntent != null) {
            trigger.putExtra("media_projection_intent", mediaProjectionIntent);
        }
        trigger.putExtra("bypass_recording_tc", bypassTc);

        context.startActivity(trigger);
    }

    /**
     * Sums the check results of the non-ignored permissions; since PERMISSION_GRANTED is 0 and
     * PERMISSION_DENIED is -1, the sum stays 0 only when all are granted. Example: two
     * permissions, one denied, give 0 + -1 = -1, so false. A null or empty array counts as
     * granted.
     */
    private boolean arePermissionsGranted() {
        int permission = PackageManager.PERMISSION_GRANTED;

        if (dangerousPermissions != null && dangerousPermissions.length > 0) {
            permission = PackageManager.PERMISSION_GRANTED;
            for (String requiredPermission : dangerousPermissions) {
                if (isIgnoredPermission(requiredPermission)) {
                    continue;
                }

                permission += SelfPermissionChecker.checkSelfPermission(this, requiredPermission);
            }
        }

        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * False suits callers whose activity is already ending, such as back press and onDestroy; true
     * also reports the window hidden and finishes.
     */
    private void cancelPermissionActivity(final boolean finishActivity) {
        if (!cancelled) {
            cancelled = true;

            LocalBroadcastHelper lbm = LocalBroadcastHelper.getInstance(getApplicationContext());
            Intent intent = new Intent();
            // Uses the same action as sendResultCompletion, carrying RESULT_CANCELED and no
            // projection intent.
            intent.setAction("net.quaritor.media.PROJECTION_COMPLETED");
            intent.putExtra("media_projection_result", RESULT_CANCELED);
            lbm.sendBroadcast(intent);
        }

        if (finishActivity) {
            notifyTcWindowStatus(false);
            finish();
        }
    }

    private void handlePostGrantPermissions() {
        Log.i("REC", "All required permissions now granted, proceed ..");

        // Use cached intent, if available. Otherwise go to regular flow and trigger screen capture intent
        if (mediaProjectionCachedIntent == null) {
            // The system's answer comes back in onActivityResult under MEDIA_PROJECTION_REQ_CODE.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), MEDIA_PROJECTION_REQ_CODE);
        } else {
            sendResultCompletion(Activity.RESULT_OK, mediaProjectionCachedIntent);
            finish();
        }
    }

    private static void initWebView(final WebView webView) {
        webView.setWebViewClient(new WebViewClient());
    }

    // WRITE_EXTERNAL_STORAGE is not checked when deciding whether all permissions are granted
    private boolean isIgnoredPermission(final String requiredPermission) {
        return requiredPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Goes out through the context's global sendBroadcast, unlike the completion results, which
     * use the local broadcast helper.
     */
    private synchronized void notifyTcWindowStatus(final boolean newStatus) {
        Intent intent = new Intent(ACTION_TC_DISPLAY);
        intent.putExtra(EXTRAS_TC_DISPLAY_STATUS, newStatus);
        sendBroadcast(intent);
    }

    private void sendResultCompletion(final int resultCode, final Intent resultIntent) {
        LocalBroadcastHelper lbm = LocalBroadcastHelper.getInstance(getApplicationContext());
        Intent intent = new Intent();
        intent.setAction("net.quaritor.media.PROJECTION_COMPLETED");
        intent.putExtra("media_projection_result", resultCode);
        intent.putExtra("media_projection_intent", resultIntent);
        lbm.sendBroadcast(intent);
    }

    /**
     * Marks the terms resolved before asking for permissions, so onDestroy only reports a
     * cancellation when permissions are still missing; if they are already granted it moves
     * straight to the projection step.
     */
    private void setTcResolved() {
        tcResolved = true;
        if (!arePermissionsGranted()) {
            PermissionRequester.requestPermissions(this, dangerousPermissions, PERMISSION_REQ_CODE);
        } else {
            handlePostGrantPermissions();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MEDIA_PROJECTION_REQ_CODE) {
            // Forwards the system's result code and data unchanged, so a refused capture is
            // reported with its own code; the activity finishes for any request code.
            sendResultCompletion(resultCode, data);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the terms page's history and only cancels once none is left; on
        // the bypass path the WebView is never bound, so back cancels at once.
        if (termsAndConditionsWebView != null && termsAndConditionsWebView.canGoBack()) {
            termsAndConditionsWebView.goBack();
        } else {
            cancelPermissionActivity(false);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("REC", "Creating T&C screen ..");

        setTitle(StringResourceIds.termsTitle);
        setContentView(LayoutResourceIds.mediaPermission);
        // Announces the window as shown; onPause and cancellation later send false.
        notifyTcWindowStatus(true);

        dangerousPermissions = getIntent().getStringArrayExtra("permissions");
        mediaProjectionCachedIntent = getIntent().getParcelableExtra("media_projection_intent");
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        final Button agreeButton = (Button) findViewById(ViewResourceIds.agreeButton);
        final boolean bypassTC = getIntent().getBooleanExtra("bypass_recording_tc", false);
        // Bypass hides the agree button and posts setTcResolved to the main looper, so it runs
        // after onCreate returns, after onPostCreate has registered the receiver; the terms page
        // is then never loaded.
        if (bypassTC) {
            agreeButton.setVisibility(View.INVISIBLE);
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.w("REC", "Bypassed recording T&C");
                    setTcResolved();
                }
            });
            return;
        }

        termsAndConditionsWebView = (WebView) findViewById(ViewResourceIds.termsWebView);
        initWebView(termsAndConditionsWebView);
        termsAndConditionsWebView.loadUrl("file:///android_asset/recording_tc.html");

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("REC", "User accepted recording T&C");
                setTcResolved();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.i("REC", "Destroying T&C screen ..");

        localBroadcastManager.unregisterReceiver(rcReceiver);

        // Reports a cancellation when the screen closes before agreement or with permissions still
        // missing; after an explicit cancel, the cancelled flag blocks a second broadcast.
        if (!tcResolved || !arePermissionsGranted()) {
            cancelPermissionActivity(false);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("REC", "Recording T&C screen pause");
        notifyTcWindowStatus(false);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastHelper.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(rcReceiver, new IntentFilter(ACTION_TC_INVALID));

        // On a device whose model name contains the checked text, the agree button is clicked for
        // the user 2000 ms later, provided it is still clickable.
        if (!tcResolved) {
            // if on a Glass device, send a click to the agree button
            if (Build.MODEL.contains("Glass")) {
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Button btn = (Button) findViewById(ViewResourceIds.agreeButton);
                        if (btn.isClickable()) {
                            btn.performClick();
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i("REC", "Recording T&C screen resume");
        notifyTcWindowStatus(true);
    }

    private final BroadcastReceiver rcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i("REC", "[MediaPermissionActivity][onReceive] +++ intent=" + intent);

            if (ACTION_TC_INVALID.equals(intent.getAction())) {
                // A missing timestamp reads as 0 and is ignored. Example: a timestamp 1500 ms old
                // fails the check and is dropped, while one 300 ms old cancels the screen.
                final long timestamp = intent.getLongExtra(EXTRAS_TC_INVALID_TIMESTAMP, 0);

                // only react to invalidations sent within the last second
                if (timestamp > 0 && (System.currentTimeMillis() - timestamp) <= 1000L) {
                    // Posted to the UI thread because the cancellation finishes the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelPermissionActivity(true);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Rechecks the real permission state rather than grantResults, so only a full grant of the
        // non-ignored permissions continues; anything else cancels and finishes.
        if (requestCode == PERMISSION_REQ_CODE) {
            if (arePermissionsGranted()) {
                handlePostGrantPermissions();
            } else {
                cancelPermissionActivity(true);
            }
        }
    }
}
