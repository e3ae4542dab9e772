package net.quaritor.mobicontrol.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import javax.annotation.Nullable;

/**
 * Handles the two projection messages and keeps the foreground service's lifetime in step with the
 * projection.
 */
public class ProjectionMessageHandler implements Handler.Callback {
    private final BaseRemoteViewManager controller;
    private final CaptureControl foregroundService;

    ProjectionMessageHandler(BaseRemoteViewManager controller, @Nullable CaptureControl foregroundService) {
        this.controller = controller;
        this.foregroundService = foregroundService;
    }

    private synchronized boolean startProjection(final int resultFlag, final Intent rcIntent) {
        // When the user declines, stopProjection(true) skips stopping the foreground service,
        // because this request never started it.
        if (resultFlag == Activity.RESULT_CANCELED) {
            Log.d("soti-rc-service",
                    "[RemoteViewHandlerCallback][startProjection] User Declined the permission");
            stopProjection(true);
            return false;
        }

        // The foreground service is brought up before getMediaProjection. From Android Q on, a
        // media projection is expected to run alongside a foreground service.
        boolean foregroundServiceStarted = ensureForegroundService();

        MediaProjection mediaProjection = controller.getProjectionManager()
                .getMediaProjection(resultFlag, rcIntent);

        // Either failure stops the projection and releases the foreground service.
        if (!foregroundServiceStarted || mediaProjection == null) {
            Log.w("soti-rc-service",
                    String.format("[RemoteViewHandlerCallback][startProjection] foregroundServiceStarted = %b mediaProjection null = %b"
                            , foregroundServiceStarted, (mediaProjection == null)));
            stopProjection(false);
            return false;
        }

        // The intent is stored before the projection is handed over and capture begins.
        controller.setProjectionIntent(rcIntent);
        controller.initMediaProjection(mediaProjection);
        return controller.startInternal();
    }

    /**
     * Returns false only on Q or later, when a capture control exists and could not start. A null
     * capture control only logs a warning and counts as success.
     */
    private boolean ensureForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (foregroundService != null) {
                if (!foregroundService.isCapturing()) {
                    Log.e("soti-rc-service", "[RemoteViewHandlerCallback][startProjection] Failed to start foreground service");
                    return false;
                }
            } else {
                Log.w("soti-rc-service", "[RemoteViewHandlerCallback][startProjection] Foreground service intent null. This is likely an error if your app targets API level 29 or later.");
            }
        }
        return true;
    }

    private synchronized void stopProjection(boolean justDeclined) {
        Log.d("soti-rc-service", "[RemoteViewHandlerCallback][stopProjection] Stopping projection, isDeclined="+justDeclined);

        controller.stopInternal(justDeclined);

        if (justDeclined) {
            return;
        }

        // The foreground service is stopped only on O or later, and only when a capture control
        // was given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (foregroundService != null) {
                foregroundService.startCapture();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.i("soti-rc-service", "[RemoteViewHandlerCallback][handleMessage] msg=" + msg);

        switch (msg.what) {
            // 0xDEAD: start projection with the permission result
            case 57005:
                return startProjection(msg.arg1, (Intent) msg.obj);

            // 0xBEEF: stop projection
            case 48879:
                stopProjection(false);
                return true;

            default:
                return false;
        }
    }
}
