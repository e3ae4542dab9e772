/*
 * Base class for the per-security-mode detail panels: each one wraps a LinearLayout and reports
 * user edits to a ModificationListener. Subclasses fill their fields from WifiSettings2 in
 * updateUi, report validity in isContentValid and copy their fields into a NetworkSettingsBuilder
 * in updateWifiSettings. Callers toggle panels with show and hide.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.view.View;
import android.widget.LinearLayout;

import app.util2.Preconditions2;

import wifi.NetworkSettingsBuilder;
import wifi.WifiSettings2;

public abstract class SecurityDetailsView {

    private final LinearLayout parentView;
    private final ModificationListener listener;

    public SecurityDetailsView(final LinearLayout parent, final ModificationListener modificationListener) {
        // Both arguments are checked here, so every subclass has a non-null layout and listener
        // once this constructor returns.
        Preconditions2.checkNotNullWithMessage(modificationListener, "listener parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(parent, "parent parameter can't be null.");

        this.parentView = parent;
        this.listener = modificationListener;
    }

    public LinearLayout getParentView() {
        return parentView;
    }

    public void hide() {
        parentView.setVisibility(View.GONE);
    }

    public abstract boolean isContentValid();

    public void notifyModification() {
        if (listener != null) {
            listener.onModification();
        }
    }

    /**
     * Public entry for loading stored settings into the panel; it delegates straight to the
     * subclass's updateUi.
     */
    public void setWifiSettings(final WifiSettings2 wifiSettings) {
        updateUi(wifiSettings);
    }

    /**
     * Subclasses may override this to do extra work when shown, as EAPDetailsView does to load
     * certificates, but must call this to change visibility.
     */
    public void show() {
        parentView.setVisibility(View.VISIBLE);
    }

    public abstract void updateUi(final WifiSettings2 wifiSettings);

    public abstract void updateWifiSettings(NetworkSettingsBuilder builder);

}
