package net.quaritor.mobicontrol.admin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * The transparent overlay that the admin mode gesture service puts over the kiosk: it passes the
 * touches to the gesture delegate (a new gesture at each touch down, the moves, the lift).
 */
@SuppressLint("ViewConstructor")
public class AdminModeGestureView extends View {
    private final AdminModeGestureDelegate delegate;

    public AdminModeGestureView(Context context, AdminModeGestureDelegate delegate) {
        super(context);
        this.delegate = delegate;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int rawX = (int) event.getRawX();
        final int rawY = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                delegate.initGestureValidation(metrics.widthPixels, metrics.heightPixels);
                delegate.handleMoveEvent(rawX, rawY);
                return true;
            case MotionEvent.ACTION_MOVE:
                delegate.handleMoveEvent(rawX, rawY);
                return true;
            case MotionEvent.ACTION_UP:
                delegate.handleUpEvent(rawX, rawY);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
