/*
 * Controls an on-screen annotation overlay and makes it depend on the draw-over-other-apps
 * permission. addCallback stores the callback and the persistent flag. It then shows the overlay
 * at full display size, or registers a receiver and launches AnnotationsPermissionActivity to ask
 * for the permission. That receiver's result either shows the overlay or calls callback.onSave.
 * Most public methods are synchronized, check that the view exists and inspect the state field,
 * then post their view changes to the handler. save unregisters the receiver and removes the
 * annotations, and finalize calls save.
 */
package net.quaritor.drawing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.inject.Inject;

import localbroadcast.LocalBroadcastHelper;
import drawing.DrawCallback;
import drawing.DrawMode;
import drawing.StringRes;

public class AnnotationsManager extends BaseAnnotationsManager {
    /**
     * Non-null only while waiting for a permission result; register and unregister keep at most
     * one receiver registered.
     */
    private DrawOverPermissionReceiver overlayReceiver;
    /**
     * Passed to showAnnotations both on a direct show and after the permission is granted.
     */
    private boolean persistent;

    @Inject
    public AnnotationsManager(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Sizes the overlay to the full display in pixels; a false return from showAnnotations is
     * reported by callers through callback.onError.
     */
    private boolean resizeToDisplay(boolean persistent) {
        return showAnnotations(
                getContext2().getResources().getDisplayMetrics().widthPixels,
                getContext2().getResources().getDisplayMetrics().heightPixels,
                persistent);
    }

    private void registerOverlayReceiver(DrawCallback callback) {
        // Repeated requests while a result is pending reuse the one registered receiver.
        if (overlayReceiver == null) {
            overlayReceiver = new DrawOverPermissionReceiver();
            LocalBroadcastHelper.getInstance(getContext2()).registerReceiver(overlayReceiver,
                    new IntentFilter(AnnotationsPermissionActivity.ACTION_OVERLAY_RESULT));
        }
    }

    private void unregisterOverlayReceiver() {
        if (overlayReceiver != null) {
            LocalBroadcastHelper.getInstance(getContext2()).unregisterReceiver(overlayReceiver);
            // Clearing the field allows a later request to register again.
            overlayReceiver = null;
        }
    }

    /**
     * Copy of the incoming event, offset into the annotations view's coordinates.
     */
    private MotionEvent pendingMotionEvent;

    @Override
    public synchronized boolean handleTouch(final MotionEvent event) {
        final AnnotationsView annotationsView = getAnnotationsView();
        // Touches are forwarded only while PLAYING. The method returns whether the runnable was
        // queued, and false when nothing was posted.
        if (annotationsView != null && state == PlaybackState.PLAYING) {
            return getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Visibility is checked when the runnable runs, since it can change after the
                    // post.
                    if (annotationsView.getVisibility() == View.VISIBLE) {
                        // The copy is changed and recycled so the caller's event stays untouched.
                        // For example, a touch at (500, 300) with view offsets (100, 50) reaches
                        // the view at (400, 250).
                        pendingMotionEvent = event.obtain(event);
                        pendingMotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                        pendingMotionEvent.offsetLocation(-annotationsView.getXOffset(),
                                -annotationsView.getYOffset());
                        annotationsView.onTouchEvent(pendingMotionEvent);
                        pendingMotionEvent.recycle();
                    }
                }
            });
        }
        return false;
    }

    @Override
    public synchronized void undo() {
        final AnnotationsView annotationsView = getAnnotationsView();
        // Works in any state but INVALID and shows the view's parent, which must be a
        // CoordinatorLayout for the cast.
        if (annotationsView != null && state != PlaybackState.INVALID) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    CoordinatorLayout parent = (CoordinatorLayout) annotationsView.getParent();
                    parent.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public boolean isPersistent() {
        return persistent;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the receiver and the overlay when the manager is collected.
        save();
        super.finalize();
    }

    @Override
    public synchronized boolean canUndo() {
        // True only in PLAYING, the same state the drawing operations require.
        return state == PlaybackState.PLAYING;
    }

    @Override
    public synchronized void setBrushSize(final int size) {
        final AnnotationsView annotationsView = getAnnotationsView();
        if (annotationsView != null && state == PlaybackState.PLAYING) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The size argument is passed to the view's setPenColor on the handler thread.
                    annotationsView.setPenColor(size);
                }
            });
        }
    }

    @Override
    public synchronized void setMode(final DrawMode mode, final int brushSize) {
        final AnnotationsView annotationsView = getAnnotationsView();
        if (annotationsView != null && state == PlaybackState.PLAYING) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Pen uses the view's default color with brushSize, eraser uses brushSize, and
                    // laser ignores it; any other mode changes nothing.
                    if (mode == DrawMode.DRAW_MODE_PEN) {
                        annotationsView.usePen(annotationsView.getDefaultPenColor(), brushSize);
                        LOG.info("Draw mode changed to PEN with default pen color");
                    } else if (mode == DrawMode.DRAW_MODE_ERASE) {
                        annotationsView.useEraser(brushSize);
                        LOG.info("Draw mode changed to ERASER");
                    } else if (mode == DrawMode.DRAW_MODE_LASER) {
                        annotationsView.useLaser();
                        LOG.info("Draw mode changed to LASER");
                    }
                }
            });
        }
    }

    @Override
    public synchronized boolean isEnabled() {
        View v = getAnnotationsView();
        // Unlike the other calls, this reads visibility right away on the caller's thread instead
        // of posting.
        if (v != null && state != PlaybackState.INVALID) {
            CoordinatorLayout parent = (CoordinatorLayout) v.getParent();
            return parent.getVisibility() == View.VISIBLE;
        }
        return false;
    }


    @Override
    public synchronized void setOpacity(int opacity) {
        // The int is widened to a float and applied as stroke width, so 40 becomes 40.0f.
        final float strokeWidth = opacity;
        final AnnotationsView annotationsView = getAnnotationsView();
        if (annotationsView != null && state == PlaybackState.PLAYING) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    annotationsView.setStrokeWidth(strokeWidth);
                }
            });
        }
    }

    @Override
    public synchronized void redo() {
        final AnnotationsView annotationsView = getAnnotationsView();
        if (annotationsView != null && state != PlaybackState.INVALID) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    CoordinatorLayout parent = (CoordinatorLayout) annotationsView.getParent();
                    // Hides the parent with GONE, the reverse of what undo does.
                    parent.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public synchronized void setInteractive(final boolean interactive) {
        final AnnotationsView annotationsView = getAnnotationsView();
        if (annotationsView != null && state == PlaybackState.PLAYING) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The canvas is always cleared. In interactive mode, setMode and setBrushSize
                    // then post further runnables, so the pen settings land after this one
                    // finishes.
                    annotationsView.clearCanvas();
                    if (interactive) {
                        setMode(DrawMode.DRAW_MODE_PEN, annotationsView.getDefaultStrokeWidth());
                        setBrushSize(annotationsView.getDefaultPenColor());
                    }
                }
            });
        }
    }

    @Override
    public synchronized boolean isInteractive() {
        if (getAnnotationsView() != null && state != PlaybackState.INVALID) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Posts a toggle of the overlay through the toggle button with the value 4,
                    // and reports true once the post is made.
                    toggleAnnotations(getToggleButton(), 4);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public synchronized void reset() {
        // Clears the canvas and restores the default pen through setInteractive.
        setInteractive(true);
    }

    @Override
    public synchronized void save() {
        unregisterOverlayReceiver();
        removeAnnotations();
    }

    @Override
    public synchronized PlaybackState getPermissionManager() {
        return state;
    }

    @Override
    public synchronized void addCallback(DrawCallback callback, boolean persistent) {
        final Context context = getContext2();
        this.callback = callback;
        this.persistent = persistent;

        // The callback and flag are stored before this check so the permission receiver can use
        // them later.
        if (Settings.canDrawOverlays(context)) {
            boolean didResize = resizeToDisplay(persistent);
            if (!didResize) {
                callback.onError(context.getString(StringRes.MESSAGE_ID));
            }
        } else {
            registerOverlayReceiver(callback);
            Intent toDrawPermissionActivity = new Intent(context, AnnotationsPermissionActivity.class);
            // NEW_TASK is needed to start an activity from a context that may not be an activity;
            // CLEAR_TASK starts it in a fresh task.
            toDrawPermissionActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(toDrawPermissionActivity);
        }
    }

    /**
     * Receives the result of the draw-over permission request.
     */
    private class DrawOverPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AnnotationsPermissionActivity.ACTION_OVERLAY_RESULT.equals(intent.getAction())) {
                // Unregistering first means a single result broadcast is handled only once.
                unregisterOverlayReceiver();
                if (callback != null) {
                    // A missing extra defaults to -1, which equals Activity.RESULT_OK, so it is
                    // handled as a grant.
                    int result = intent.getIntExtra(AnnotationsPermissionActivity.EXTRAS_OVERLAY_RESULT, -1);
                    if (result == Activity.RESULT_OK) {
                        if (!resizeToDisplay(persistent)) {
                            callback.onError(context.getString(StringRes.MESSAGE_ID));
                        }
                    } else {
                        // When the permission is still missing, the caller is sent onSave rather
                        // than onError.
                        callback.onSave();
                    }
                }
            }
        }
    }


}
