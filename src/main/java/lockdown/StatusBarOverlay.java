/*
 * Keeps a full-width system window pinned to the top of the screen over the status bar. The window
 * has either a resolved status-bar height, which blocks the bar, or zero height, which lets the
 * bar be used. Every window change is posted to the main looper inside a UiThreadTask, which logs
 * and swallows any throwable. showOverlay and showDefaultOverlay add the view and removeOverlay
 * removes it. The refresh and collapse methods update the view only while it has a window token.
 * visible records whether the last applied height was nonzero, and refreshOverlayHeight toggles on
 * it.
 */
package lockdown;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.util2.DisplayUtils;
import app.util2.KeyguardUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will add and remove an overlay as required in order to block and unblock the status bar.
 * When the status bar should not be blocked, the overlay view has a height of 0 to allow the status bar
 * to be manipulated.
 */
public class StatusBarOverlay {
    /**
     * Applied to the system status_bar_height dimension before the ceiling.
     */
    protected static final double STATUS_BAR_SCALE = 1.2;
    /**
     * Fallback height, multiplied by the scaled density in toPixels; for example, 30 at density
     * 2.0 gives 60 pixels.
     */
    protected static final int DEFAULT_HEIGHT = 30;
    /**
     * A height of zero marks the overlay as collapsed; visible is computed against it.
     */
    protected static final int MIN_HEIGHT = 0;

    private static final String END_LOG_MESSAGE = "- end";
    private static final String BEGIN_LOG_MESSAGE = "- begin";
    private static final Logger LOG = LoggerFactory.getLogger(StatusBarOverlay.class);
    /**
     * Created on the first getInstance call with that call's context; contexts passed in later
     * calls are ignored.
     */
    private static StatusBarOverlay instance = null;

    /**
     * Written on the main thread by attachOverlay and updateOverlay.
     */
    private boolean visible;

    private OverlayView overlayView;

    private WindowManager windowManager;

    public StatusBarOverlay(final Context context) {
        overlayView = new OverlayView(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    protected StatusBarOverlay() {
    }

    /**
     * visible is set before addView, so it already reflects the new height if addView throws.
     */
    private void attachOverlay(final WindowManager.LayoutParams layoutParams) {
        visible = layoutParams.height != MIN_HEIGHT;
        windowManager.addView(overlayView, layoutParams);
    }

    @Inject
    synchronized public static StatusBarOverlay getInstance(final Context context) {
        if (instance == null) {
            instance = new StatusBarOverlay(context);
        }
        return instance;
    }

    private WindowManager.LayoutParams buildLayoutParams(final Context context, final DisplayManager displayManager, final KeyguardManager keyguardManager, final LockdownSettingsStore settingsStore) {
        WindowManager.LayoutParams params;

        // Full height when the keyguard is locked or the default display is not off; zero height
        // only when the screen is off and the keyguard is unlocked.
        if (KeyguardUtils.isKeyguardLocked(keyguardManager) || !DisplayUtils.isDefaultDisplayOff(displayManager)) {
            params = createLayoutParams(resolveStatusBarHeight(context, settingsStore));
        } else {
            params = createLayoutParams(MIN_HEIGHT);
        }
        return params;
    }

    /**
     * updateViewLayout works only on an attached view; callers check the window token before
     * posting.
     */
    private void updateOverlay(final WindowManager.LayoutParams layoutParams) {
        visible = layoutParams.height != MIN_HEIGHT;
        windowManager.updateViewLayout(overlayView, layoutParams);
    }

    /**
     * Not focusable, so key input goes to the window beneath. Not touch-modal, so touches outside
     * the overlay's bounds pass through. Laid out in screen coordinates so it can cover the status
     * bar area. MATCH_PARENT width, transparent pixel format and TOP gravity.
     */
    protected LayoutParams createLayoutParams(final int statusBarHeight) {
        LOG.info("- begin - StatusBarHeight: {}", statusBarHeight);
        final LayoutParams params = new LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, statusBarHeight,
                getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        params.gravity = Gravity.TOP;
        LOG.info(END_LOG_MESSAGE);
        return params;
    }

    /**
     * The stored height is used if positive. Otherwise the system status_bar_height dimension is
     * scaled by 1.2 and rounded up. Otherwise 30 is used. The chosen value is then converted with
     * the scaled density. For example, no stored value, a dimension of 24.0 and density 2 give
     * ceil(28.8) = 29 and then 58. Any throwable falls back to the default.
     */
    protected int resolveStatusBarHeight(final Context context, final LockdownSettingsStore settingsStore) {
        try {
            int result = getLockdownStatusBarHeight(settingsStore);
            LOG.info("- LockdownStatusBarHeightFromStorage: {}", result);
            if (result > 0) {
                result = toPixels(context, result);
            } else {
                // getIdentifier returns 0 when no such resource exists, which selects the default.
                int resourceId = findStatusBarHeightResource(context);
                if (resourceId > 0) {
                    result = toPixels(context, scaleDimension(context, resourceId));
                } else {
                    result = toPixels(context, DEFAULT_HEIGHT);
                }
            }
            return result;
        } catch (final Throwable throwable) { // NOSONAR
            LOG.error("Exception while getting status-bar height. Resetting height to default", throwable);
            return toPixels(context, DEFAULT_HEIGHT);
        }
    }

    /**
     * Adds the view asynchronously on the main thread; unlike the refresh methods there is no
     * window-token check, so it is the call that first attaches the view.
     */
    public void showOverlay(final Context context, final DisplayManager displayManager, final KeyguardManager keyguardManager, final LockdownSettingsStore settingsStore) {
        new Handler(Looper.getMainLooper()).post(new UiThreadTask() {
            @Override
            protected void execute() {
                attachOverlay(buildLayoutParams(context, displayManager, keyguardManager, settingsStore));
            }
        });
    }

    /**
     * Ignores the keyguard and display state and the stored height, always attaching at 30 times
     * the scaled density.
     */
    public void showDefaultOverlay(final Context context) {
        new Handler(Looper.getMainLooper()).post(new UiThreadTask() {
            @Override
            protected void execute() {
                attachOverlay(createLayoutParams(toPixels(context, DEFAULT_HEIGHT)));
            }
        });
    }

    /**
     * The token check runs on the caller's thread; when the view is not attached, nothing is
     * posted.
     */
    void refreshStatusBarHeight(final Context context, final LockdownSettingsStore settingsStore) {
        if (overlayView.getWindowToken() != null) {
            new Handler(Looper.getMainLooper()).post(new UiThreadTask() {
                @Override
                protected void execute() {
                    updateOverlay(createLayoutParams(resolveStatusBarHeight(context, settingsStore)));
                }
            });
        }
    }

    protected int getLockdownStatusBarHeight(final LockdownSettingsStore settingsStore) {
        return settingsStore.getStatusBarHeight();
    }

    /**
     * Scaled density is used rather than plain density, so the result follows the font-scale
     * setting.
     */
    protected double getScaledDensity(final Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    protected double scaleDimension(final Context context, final int resourceId) {
        return Math.ceil(context.getResources().getDimension(resourceId) * STATUS_BAR_SCALE);
    }

    /**
     * Rounds up, so 30 at density 1.5 gives 45 and 0 stays 0.
     */
    protected int toPixels(final Context context, final double value) {
        return (int) Math.ceil(value * getScaledDensity(context));
    }

    protected int findStatusBarHeightResource(final Context context) {
        return context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    }

    /**
     * Window type used by every layout built here; protected so it can be replaced.
     */
    protected int getWindowType() {
        return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    /**
     * visible is read when the task runs on the main thread, not when this method is called; a
     * full-height overlay collapses to zero and a collapsed one grows to the resolved height.
     */
    protected void refreshOverlayHeight(final Context context, final LockdownSettingsStore settingsStore) {
        LOG.info(BEGIN_LOG_MESSAGE);

        if (overlayView.getWindowToken() != null) {
            new Handler(Looper.getMainLooper()).post(new UiThreadTask() {
                @Override
                protected void execute() {
                    // Toggles between the collapsed and the full overlay height.
                    final WindowManager.LayoutParams params = visible
                            ? createLayoutParams(MIN_HEIGHT)
                            : createLayoutParams(resolveStatusBarHeight(context, settingsStore));
                    updateOverlay(params);
                }
            });
        }
        LOG.info(END_LOG_MESSAGE);
    }

    /**
     * Collapses to zero whatever the current state; posts nothing when the view is not attached.
     */
    void collapseOverlay() {
        if (overlayView.getWindowToken() != null) {
            new Handler(Looper.getMainLooper()).post(new UiThreadTask() {
                @Override
                protected void execute() {
                    updateOverlay(createLayoutParams(MIN_HEIGHT));
                }
            });
        }
    }

    /**
     * No token check; if the view is not attached, removeView throws and UiThreadTask logs the
     * exception.
     */
    public void removeOverlay() {
        new Handler(Looper.getMainLooper()).post(new UiThreadTask() {
            @Override
            protected void execute() {
                windowManager.removeView(overlayView);
            }
        });
    }

    /**
     * Re-evaluates the keyguard and display state, as showOverlay does, but updates the existing
     * window instead of adding one.
     */
    protected void refreshOverlayLayout(final Context context, final DisplayManager displayManager, final KeyguardManager keyguardManager, final LockdownSettingsStore settingsStore) {
        LOG.info(BEGIN_LOG_MESSAGE);

        if (overlayView.getWindowToken() != null) {
            new Handler(Looper.getMainLooper()).post(new UiThreadTask() {
                @Override
                protected void execute() {
                    updateOverlay(buildLayoutParams(context, displayManager, keyguardManager, settingsStore));
                }
            });
        }
        LOG.info(END_LOG_MESSAGE);
    }

    /**
     * Keeps exceptions from reaching the main looper; only the message is logged, without the
     * stack trace.
     */
    private abstract class UiThreadTask implements Runnable {
        @Override
        public final void run() {
            try {
                execute();
            } catch (final Throwable throwable) { // NOSONAR
                LOG.error("{}", throwable.getMessage());
            }
        }

        protected abstract void execute();
    }

    /**
     * Has no children and lays nothing out; it returns true from onInterceptTouchEvent for every
     * touch it receives and logs each one.
     */
    private final static class OverlayView extends ViewGroup {

        private OverlayView(final Context context) {
            super(context);
        }

        @Override
        protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        }

        @Override
        public boolean onInterceptTouchEvent(final MotionEvent ev) {
            LOG.info("intercepted touch event");
            return true;
        }
    }
}
