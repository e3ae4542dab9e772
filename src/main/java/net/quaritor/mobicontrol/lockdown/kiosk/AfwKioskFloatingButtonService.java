/*
 * Runs a foreground service that shows a draggable floating kiosk button over other windows and
 * reacts to its touches through the TouchPositionHandler callbacks. The button's window parameters
 * use centre gravity, so x and y are offsets from the display centre; moves write them and call
 * updateViewLayout. Releasing the button starts a short animation that clamps it back inside the
 * display, a local configuration-change broadcast rescales its position for the new display size,
 * a tap opens the kiosk activity and a long press broadcasts an admin-mode toggle. Injection must
 * succeed in onCreate before the button is added, since adding it needs the injected positioner.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.notification.NotificationChannels;

import com.google.inject.Inject;
import com.google.inject.Injector;

import lockdown.KioskActivityLauncher;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import app.kiosk.ToastPositioner;
import geometry.Point2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwKioskFloatingButtonService extends Service implements TouchPositionHandler {
    /**
     * Used both as the foreground notification id and for the extra notify call, so both refer to
     * the same notification.
     */
    private static final int FLOATING_BUTTON_SERVICE_ID = -559087325;
    private static final int BUTTON_SNAP_ANIMATION_DURATION_IN_MILLISECONDS = 100;

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwKioskFloatingButtonService.class);

    @Inject
    private ToastPositioner afwKioskFloatingButtonPositionTransformer;
    @Inject
    private KioskActivityLauncher kioskUiHelper;

    private KioskFloatingButton kioskFloatingButton;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatingButtonLayoutParams;
    /**
     * Set once getPosition has re-run initParams, after which the layout params are no longer
     * recentred.
     */
    private boolean paramsReinitialized;
    private BroadcastReceiver rotationChangeListener;
    private ValueAnimator snapButtonToTheSideAnimation;
    private Point2 preAnimationButtonPosition;
    private Point2 postAnimationButtonPosition;
    private Point displaySize;

    /**
     * Linear interpolation: for start 480, end -480 and fraction 0.25 the result is 480 + (-960 ×
     * 0.25) = 240; the cast truncates toward zero.
     */
    private static int getPartialAnimationResult(int animationStartValue, int animationEndValue, double currentTimeFraction) {
        return (int) (animationStartValue + (animationEndValue - animationStartValue) * currentTimeFraction);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        kioskFloatingButton = new KioskFloatingButton(this);
        kioskFloatingButton.setFloatingButtonDelegate(this);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displaySize = getDisplaySize();

        // The injector is read synchronously here, so it must already exist; the injected
        // positioner and launcher are needed by getServiceNotification and
        // addFloatingButtonToWindow below.
        Preconditions.checkExpression(InjectorAccess.hasInjector());
        Injector injector = InjectorAccess.getInjector();
        injector.injectMembers(this);

        Notification serviceNotification = getServiceNotification();
        startForeground(FLOATING_BUTTON_SERVICE_ID, serviceNotification);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting again with the same id updates the foreground notification rather than adding a
        // second one.
        notificationManager.notify(FLOATING_BUTTON_SERVICE_ID, serviceNotification);

        addFloatingButtonToWindow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getParent is null when addView failed, so the window manager is only asked to remove a
        // view it holds.
        if (kioskFloatingButton != null && kioskFloatingButton.getParent() != null) {
            windowManager.removeView(kioskFloatingButton);
        }
        unRegisterRotationListener();
    }

    private void addFloatingButtonToWindow() {
        floatingButtonLayoutParams = afwKioskFloatingButtonPositionTransformer.createLayoutParams();
        initParams();

        try {
            windowManager.addView(kioskFloatingButton, floatingButtonLayoutParams);
        } catch (SecurityException e) {
            LOGGER.error("No permission to add views to WINDOW_SERVICE", e);
            stopSelf();
        }
        // Reached even when addView failed and stopSelf was requested; onDestroy unregisters the
        // listener.
        registerRotationListener();
    }

    private BroadcastReceiver createRotationListener() {
        return new RotationReceiver();
    }

    /**
     * Free space the button can range over: display size minus button size, e.g. 1080 − 120 = 960
     * wide.
     */
    private Point2 getAvailableDisplaySize(Point displaySize) {
        return new Point2(displaySize.x - kioskFloatingButton.getWidth(), displaySize.y - kioskFloatingButton.getHeight());
    }

    private Point getDisplaySize() {
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point result = new Point();
        defaultDisplay.getSize(result);
        return result;
    }

    private Intent getKioskIntent() {
        return kioskUiHelper.createIntent(this, Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * With centre gravity the allowed offsets run from minus half to plus half of the free space;
     * for a 1080-pixel display and a 120-pixel button xOffset is 480, so x is clamped into
     * -480..480 by the positioner.
     */
    private Point2 getPostAnimationButtonPosition() {
        int xOffset = (displaySize.x - kioskFloatingButton.getWidth()) / 2;
        int yOffset = (displaySize.y - kioskFloatingButton.getHeight()) / 2;
        Point2 topLeft = new Point2(-xOffset, -yOffset);
        Point2 bottomRight = new Point2(xOffset, yOffset);
        return afwKioskFloatingButtonPositionTransformer.clampPosition(topLeft, bottomRight, getPosition());
    }

    private Notification getServiceNotification() {
        Intent kioskIntent = getKioskIntent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannels.getDefaultChannelId(this));
        builder.setContentTitle(this.getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                kioskIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Notification result = builder.build();
        result.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        result.flags |= Notification.FLAG_NO_CLEAR;
        return result;
    }

    /**
     * Places the button at the right edge, vertically centred: with centre gravity x = free width
     * / 2, e.g. 960 / 2 = 480. Before the view is laid out its width reads 0, so a call made
     * before layout uses the full display width.
     */
    private void initParams() {
        Point2 availableDisplaySize = getAvailableDisplaySize(displaySize);

        WindowManager.LayoutParams params = floatingButtonLayoutParams;
        params.gravity = Gravity.CENTER;
        params.x = availableDisplaySize.x / 2;
        params.y = 0;
    }

    private void registerRotationListener() {
        if (rotationChangeListener == null) {
            rotationChangeListener = createRotationListener();
            LocalBroadcastManager.getInstance(this).registerReceiver(rotationChangeListener,
                    new IntentFilter("net.quaritor.mobicontrol.CONFIGURATION_CHANGES"));
        }
    }

    private void unRegisterRotationListener() {
        if (rotationChangeListener != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(rotationChangeListener);
        }
    }

    private void updateButtonPosition() {
        // The snap runs from the current params to the clamped target over 100 ms, each frame
        // interpolated by getPartialAnimationResult and applied through moveTo.
        preAnimationButtonPosition = new Point2(floatingButtonLayoutParams.x, floatingButtonLayoutParams.y);
        postAnimationButtonPosition = getPostAnimationButtonPosition();

        // Kept in a field so onTouchDown can cancel a snap still running when the button is
        // pressed again.
        snapButtonToTheSideAnimation = ValueAnimator.ofFloat(0, 1);
        snapButtonToTheSideAnimation.setDuration(BUTTON_SNAP_ANIMATION_DURATION_IN_MILLISECONDS);
        snapButtonToTheSideAnimation.start();
        snapButtonToTheSideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentTimeFraction = (float) animation.getAnimatedValue();
                moveTo(new Point2(
                        getPartialAnimationResult(preAnimationButtonPosition.x, postAnimationButtonPosition.x, currentTimeFraction),
                        getPartialAnimationResult(preAnimationButtonPosition.y, postAnimationButtonPosition.y, currentTimeFraction)
                ));
            }
        });
    }

    @Override
    public Point2 getPosition() {
        // The first read re-runs initParams, so the starting x reflects the button's size at that
        // time rather than at insertion; later reads return the params as moved.
        if (!paramsReinitialized) {
            initParams();
            paramsReinitialized = true;
        }
        return new Point2(floatingButtonLayoutParams.x, floatingButtonLayoutParams.y);
    }

    @Override
    public void moveTo(final Point2 newPosition) {
        final WindowManager.LayoutParams params = floatingButtonLayoutParams;
        params.x = newPosition.x;
        params.y = newPosition.y;
        windowManager.updateViewLayout(kioskFloatingButton, params);
    }

    @Override
    public void onClick() {
        // The launcher is an injected field; without it no kiosk intent can be built.
        if (kioskUiHelper != null) {
            startActivity(getKioskIntent());
        }
    }

    @Override
    public void onLongClick() {
        // Sent through the local broadcast manager, so only receivers registered in this process
        // see the toggle.
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("lockdown.toggle.admin_mode"));
    }

    @Override
    public void onMoveDone() {
        // The button calls this on every release, so after each tap or drag the button snaps back
        // inside the display.
        updateButtonPosition();
    }

    @Override
    public void onTouchDown() {
        kioskFloatingButton.playSoundEffect(SoundEffectConstants.CLICK);
        kioskFloatingButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        if (snapButtonToTheSideAnimation != null && snapButtonToTheSideAnimation.isRunning()) {
            snapButtonToTheSideAnimation.cancel();
        }
    }

    /**
     * Handles the local configuration-change broadcast: it takes the free space for the old and
     * new display sizes, stores the new size for later snaps, and passes both with the current
     * offsets to the positioner's scalePosition before moving the button.
     */
    private class RotationReceiver extends BroadcastReceiverWrapper {

        @Override
        public void onProcess(Context context, Intent intent) {
            Point newDisplaySize = getDisplaySize();
            Point2 nextAvailableDisplaySize = getAvailableDisplaySize(newDisplaySize);
            Point2 availableDisplaySize = getAvailableDisplaySize(displaySize);
            displaySize = newDisplaySize;
            Point2 positionPriorToRotation = new Point2(floatingButtonLayoutParams.x, floatingButtonLayoutParams.y);
            Point2 positionPostRotation = afwKioskFloatingButtonPositionTransformer.scalePosition(
                    availableDisplaySize, nextAvailableDisplaySize, positionPriorToRotation
            );
            moveTo(positionPostRotation);
        }
    }
}
