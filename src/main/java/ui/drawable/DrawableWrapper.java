/*
 * Drawable that forwards drawing, sizing, state, level, alpha, tint and hotspot calls to one
 * wrapped Drawable. It registers itself as that Drawable's callback, so invalidation and
 * scheduling requests from the inner drawable are reissued as its own. DrawableCompat handles
 * tint, mirroring and hotspot calls so they behave consistently across API levels. Most methods
 * use wrappedDrawable without a null check, so a drawable must be set before the wrapper is drawn,
 * measured or given state.
 */
package ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback {

    /**
     * The single delegate, replaced only through setDrawable, which also keeps its callback link
     * consistent.
     */
    private Drawable wrappedDrawable;

    public DrawableWrapper(Drawable drawable){
        setDrawable(drawable);
    }

    /**
     * Clears the old drawable's callback before swapping, so its later invalidations no longer
     * reach this wrapper; a null drawable is stored as-is.
     */
    public void setDrawable(Drawable drawable){
        if(wrappedDrawable != null){
            wrappedDrawable.setCallback(null);
        }
        wrappedDrawable = drawable;
        if(drawable != null) {
            // Registering as callback routes the inner drawable's invalidate and schedule requests
            // to the three Callback methods below.
            drawable.setCallback(this);
        }
    }

    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrappedDrawable);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrappedDrawable, mirrored);
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrappedDrawable, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public Drawable getCurrent() {
        return wrappedDrawable.getCurrent();
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Bounds are pushed to the delegate whenever they change rather than read during draw, so
        // the inner drawable always draws in this wrapper's rectangle.
        wrappedDrawable.setBounds(bounds);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | runs both calls, updating the wrapper's own visibility and the
        // inner one; the result is true if either changed.
        return super.setVisible(visible, restart) | wrappedDrawable.setVisible(visible, restart);
    }

    @Override
    public boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returns the delegate's answer, which tells the framework whether the level change needs
        // a redraw.
        return wrappedDrawable.setLevel(level);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The who argument is ignored; any invalidation from the inner drawable invalidates this
        // wrapper so its own host redraws.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Forwards through the wrapper's own callback with the same runnable and time, so
        // animations of the inner drawable run under the wrapper's host.
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Only the delegate's state changes; the wrapper's own state set is not updated, which is
        // why getState below reads from the delegate.
        return wrappedDrawable.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return wrappedDrawable.getState();
    }

    @Override
    public void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrappedDrawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrappedDrawable, left, top, right, bottom);
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(wrappedDrawable, tintColor);
    }
}
