package net.quaritor.mobicontrol.remotecontrol;

import android.content.Context;
import android.media.Image;
import android.util.Log;

import remoting.ProjectionSupport;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

final class RemoteViewControllerImpl extends BaseRemoteViewManager {

    private final AtomicBoolean projectionStarted = new AtomicBoolean(false);

    RemoteViewControllerImpl(final Context context, RemoteViewObserver observer, ActivityLauncher activityLauncher, @Nullable CaptureControl captureControl) {
        super(context, observer, activityLauncher, captureControl);
    }

    /**
     * This flag decides in restart whether the projection is started fresh or restarted.
     */
    @Override
    public void onThrottleChanged(final boolean showing) {
        projectionStarted.set(showing);
    }

    @Override
    public void closeImage(Object img) {
        // Null and non-Image objects are ignored. Errors from close are logged and never thrown.
        if (img == null) {
            return;
        }
        if (img instanceof Image) {
            try {
                ((Image) img).close();
            } catch (Exception err) {
                Log.w("soti-rc-service", "[RemoteViewService][closeImage] Err=" + err);
            }
        }
    }

    @Override
    public synchronized boolean getScreenInfo() {
        // Returns false, leaving the screen info unchanged, when media projection is unsupported.
        if (ProjectionSupport.isMediaProjectionSupported(getContext())) {
            int curScale = getScale();
            updateScreenInfo(curScale);
            return true;
        }
        return false;
    }

    @Override
    public boolean restart() {
        Log.d("soti-rc-service", "[RemoteViewService][restart] - begin, scale=" + getScale() + "displayId = " + getActiveDisplayId());

        try {
            // After a throttle change the status is set to INACTIVE before a fresh start.
            // Otherwise the existing projection is restarted at the current scale.
            if (projectionStarted.get()) {
                Log.i("soti-rc-service", "Setting [ProjectionStatus] as INACTIVE ");
                setStatus(BaseScreenCapture.EncoderStatus.INACTIVE);
                Log.i("soti-rc-service", "Starting projection...");
                startProjection(getScale());
            } else {
                restartProjection(getScale());
            }
        } finally {
            Log.d("soti-rc-service", "[RemoteViewService][restart] - end");
        }
        return true;
    }

    @Override
    public synchronized boolean start() {
        if (ProjectionSupport.isMediaProjectionSupported(getContext())) {
            Log.d("soti-rc-service", "[RemoteViewService][start] - begin, scale=" + getScale());

            try {
                int curScale = getScale();
                updateScreenInfo(curScale);
                startProjection(getScale());
                return true;
            } finally {
                Log.d("soti-rc-service", "[RemoteViewService][start] - end");
            }
        }
        return false;
    }

    @Override
    public synchronized void stop() {
        if (ProjectionSupport.isMediaProjectionSupported(getContext())) {
            Log.d("soti-rc-service", "[RemoteViewService][stop] - begin");
            try {
                stopProjection();
            } finally {
                Log.d("soti-rc-service", "[RemoteViewService][stop] - end");
            }
        }
    }
}
