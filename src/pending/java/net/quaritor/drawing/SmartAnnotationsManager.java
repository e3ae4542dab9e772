/*
 * Drives the floating annotations widget, a main button that expands into three mini buttons for
 * pausing, toggling drawing and showing the color picker. A screen receiver blocks drawing while
 * the screen is off. On screen-off it archives the current DrawPermission through
 * ScreenRestrictionChecker and sets NO_ONE_CAN_DRAW, and on unlock it restores the archived value.
 * The receiver is registered on the first addCallback and unregistered in save, with
 * receiverRegistered as the guard. The draw-toggle and color-picker buttons act only under
 * BOTH_DRAW and otherwise show a toast.
 */
package net.quaritor.drawing;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.inject.Inject;

import drawing.DrawCallback;
import drawing.DrawPermission;
import drawing.DrawPermissionController;

import app.broadcast.ReceiverRegistrar;

import resources.ButtonIcons;
import resources.CoreStrings;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for annotations widget.
 */
public class SmartAnnotationsManager extends AnnotationsManager {

    private static final Logger LOG = LoggerFactory.getLogger(SmartAnnotationsManager.class);

    /**
     * BUTTON_COUNT sizes fabs, and the three indices fix which button is which as assigned in
     * createFabs.
     */
    private static final int BUTTON_COUNT = 3;
    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    private static final int INDEX_THIRD = 2;

    private final FloatingActionButton[] fabs = new FloatingActionButton[BUTTON_COUNT];

    /**
     * True while the mini buttons are shown; the main button switches between expandFabs and
     * collapseFabs on it, and save resets it.
     */
    private boolean expanded;
    /**
     * Guards against registering screenReceiver twice or unregistering it when it is not
     * registered.
     */
    private boolean receiverRegistered;
    private final ReceiverRegistrar receiverRegistrar;
    private final DrawPermissionController methodStore;
    private final ScreenRestrictionChecker restrictionChecker;

    private final BroadcastReceiver screenReceiver = new AnnotationsScreenReceiver();

    private class AnnotationsScreenReceiver extends BroadcastReceiverWrapper {

        @Override
        public void onProcess(Context context, Intent intent) {
            // Read once at the start, so both branches compare against the permission in force
            // when the broadcast arrived.
            DrawPermission currentPlayingMethod = methodStore.getPermission();
            LOG.debug("currentPlayingMethod={}, intent={}", currentPlayingMethod.name(), intent);
            // Posted rather than run here, so the color picker is hidden on the handler's thread.
            postFabRefresh();

            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // Restores only while drawing is still blocked, so a permission changed while
                // locked is not overwritten.
                if (currentPlayingMethod == DrawPermission.NO_ONE_CAN_DRAW) {
                    DrawPermission playMethodValue = restrictionChecker.getSavedMethod();
                    methodStore.setPermission(playMethodValue);
                    LOG.info("Restored playing method {}", playMethodValue.name());
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                LOG.debug("Checking annotations screen restriction is to be enforced ..");
                // Skipped when drawing is already blocked, which keeps the archived value from
                // being replaced and meets saveMethod's precondition.
                if (currentPlayingMethod != DrawPermission.NO_ONE_CAN_DRAW) {
                    restrictionChecker.saveMethod(currentPlayingMethod);
                    methodStore.setPermission(DrawPermission.NO_ONE_CAN_DRAW);
                    LOG.info("Archived playing method, old={}, new={}", currentPlayingMethod.name(), DrawPermission.NO_ONE_CAN_DRAW.name());
                }
            }
        }
    }

    @Inject
    public SmartAnnotationsManager(final Context context, Handler handler, DrawPermissionController drawPermissionController,
                                   ScreenRestrictionChecker checker, ReceiverRegistrar receiverRegistrar) {
        super(context, handler);
        methodStore = drawPermissionController;
        restrictionChecker = checker;
        this.receiverRegistrar = receiverRegistrar;
    }

    private void onDrawToggleClicked(View v) {
        // Only BOTH_DRAW lets the user switch off interactive mode; any other permission shows a
        // toast instead.
        if (methodStore.getPermission() == DrawPermission.BOTH_DRAW) {
            setInteractive(false);
        } else {
            Toast.makeText(getContext(), CoreStrings.drawToggleNotAllowed, Toast.LENGTH_SHORT).show();
        }
    }

    private void onPlayPauseClicked(View v) {
        DrawPermission currentMethod = methodStore.getPermission();
        LOG.info("Annotations playing method={}", currentMethod.name());
        // Shows or hides the color picker depending on whether it is visible now, and only
        // BOTH_DRAW allows this.
        if (currentMethod == DrawPermission.BOTH_DRAW) {
            if (isColorPickerVisible()) {
                hideColorPicker();
            } else {
                showColorPicker();
            }
        } else {
            Toast.makeText(getContext(), CoreStrings.colorPickerNotAllowed, Toast.LENGTH_SHORT).show();
        }
    }

    private void onMainFabClicked(View v) {
        // While paused, the main button resumes through toggleAnnotations instead of expanding;
        // otherwise it switches between expanded and collapsed.
        if (state == PlaybackState.PAUSED) {
            toggleAnnotations(getToggleButton(), 2);
        } else if (expanded) {
            collapseFabs();
        } else {
            expandFabs();
        }
    }

    private void onPauseClicked(View v) {
        toggleAnnotations(getToggleButton(), 2);
    }


    private void showRestrictedToast() {
        Toast.makeText(getContext(), CoreStrings.annotationsRestricted, Toast.LENGTH_SHORT).show();
    }

    private void expandFabs() {
        expanded = true;
        float toggleHeight = getToggleButton().getHeight();
        float toggleWidth = getToggleButton().getWidth();
        int orientation = getContext().getResources().getConfiguration().orientation;
        // distance starts at 2, so the first mini button clears the main button; with a 56 px
        // toggle in portrait, the buttons move up by 112, 168 and 224 px.
        for (int i = INDEX_FIRST, distance = 2; i < BUTTON_COUNT; ++i, ++distance) {
            setFabVisibility(i, View.VISIBLE);
            // Landscape fans the buttons out to the left along X and portrait fans them upward
            // along Y, since negative offsets move left or up.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fabs[i].animate().translationX(-1 * distance * toggleWidth);
            } else {
                fabs[i].animate().translationY(-1 * distance * toggleHeight);
            }
        }
        LOG.debug("Floating action button expanded");
    }

    @SuppressLint("RestrictedApi")
    private void setFabVisibility(int index, int flag) {
        fabs[index].setVisibility(flag);
    }

    private static CoordinatorLayout.LayoutParams createButtonLayoutParams() {
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each mini button starts anchored at the bottom end corner, and expandFabs moves it from
        // there.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        return params;
    }

    private void collapseFabs() {
        expanded = false;
        // Collapsing also hides the color picker, through the handler.
        postFabRefresh();
        int orientation = getContext().getResources().getConfiguration().orientation;
        for (int i = INDEX_FIRST; i < BUTTON_COUNT; ++i) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fabs[i].animate().translationX(0);
            } else {
                fabs[i].animate().translationY(0);
            }
            // The button is hidden at once while its translation back to 0 is still animating.
            setFabVisibility(i, View.INVISIBLE);
        }
        LOG.debug("Floating action button collapsed");
    }

    private void createFabs(Context context) {
        // The array order set here is the order getFabs returns.
        fabs[INDEX_FIRST] = createActionButton(context, ButtonIcons.pause, createPauseListener());
        fabs[INDEX_SECOND] = createActionButton(context, ButtonIcons.drawToggle, createDrawToggleListener());
        fabs[INDEX_THIRD] = createActionButton(context, ButtonIcons.colorPicker, createPlayPauseListener());
    }

    @SuppressLint("RestrictedApi")
    private static FloatingActionButton createActionButton(Context context, int drawableId, View.OnClickListener listener) {
        FloatingActionButton fabButton = new FloatingActionButton(context);
        // generateViewId gives each button built in code an id that does not clash with ids from
        // resources.
        fabButton.setId(View.generateViewId());
        fabButton.setImageResource(drawableId);
        fabButton.setLayoutParams(createButtonLayoutParams());
        fabButton.setOnClickListener(listener);
        // Buttons start invisible, and only expandFabs shows them.
        fabButton.setVisibility(View.INVISIBLE);
        fabButton.setRippleColor(Color.BLACK);
        fabButton.setSize(FloatingActionButton.SIZE_MINI);
        return fabButton;
    }

    private void postFabRefresh() {
        getHandler().post(this::checkRestrictionAndStop);
    }

    private View.OnClickListener createDrawToggleListener() {
        return this::onDrawToggleClicked;
    }

    private View.OnClickListener createPlayPauseListener() {
        return this::onPlayPauseClicked;
    }

    private View.OnClickListener createPauseListener() {
        return this::onPauseClicked;
    }

    private void checkRestrictionAndStop() {
        if (isColorPickerVisible()) {
            hideColorPicker();
        }
    }

    @Override
    public void addToWindow(WindowManager.LayoutParams params) {
        // Collapsed first, so the widget is added with the mini buttons hidden and moved back to
        // their start position.
        collapseFabs();
        super.addToWindow(params);
    }

    @Override
    public void removeFromWindow(WindowManager.LayoutParams params) {
        super.removeFromWindow(params);
        // Resets the main button to the edit icon it was created with.
        getToggleButton().setImageResource(android.R.drawable.ic_menu_edit);
        // Posted, so the toast is shown on the handler's thread after removal.
        getHandler().post(this::showRestrictedToast);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this::onMainFabClicked;
    }

    @Override
    public FloatingActionButton createFab(Context context, int resourceId) {
        // Fills fabs before the main button is built; until this runs, getFabs returns an array of
        // nulls.
        createFabs(context);
        FloatingActionButton actionButton = super.createFab(context, android.R.drawable.ic_menu_edit);
        actionButton.setRippleColor(Color.BLACK);
        return actionButton;
    }

    @Override
    public FloatingActionButton[] getFabs() {
        return fabs;
    }

    @Override
    public synchronized void save() {
        // Unregisters only when registered, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        if (receiverRegistered) {
            getContext().unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
        super.save();
        expanded = false;
    }

    @Override
    public synchronized void addCallback(DrawCallback callback, boolean playback) {
        super.addCallback(callback, playback);
        // Registered once on the first callback; save clears the flag, so the next addCallback
        // registers again.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The filter covers screen-off, which archives the permission, and user-present, which
            // restores it.
            receiverRegistrar.registerReceiver(getContext(), screenReceiver, filter, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }
    }

}
