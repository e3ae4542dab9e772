/*
 * Status bar toggle: disable blocks expanding the status bar with DISABLE_EXPAND, and enable
 * clears every disable flag.
 */
package lockdown;

import android.app.StatusBarManager;

import com.google.inject.Inject;

public final class StatusBarLockdown implements LockdownToggle {
    private final StatusBarManager statusBarManager;

    @Inject
    public StatusBarLockdown(StatusBarManager statusBarManager) {
        this.statusBarManager = statusBarManager;
    }



    @Override
    public void disable() {
        // Each disable call replaces the previous flag set rather than adding to it.
        this.statusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
    }

    @Override
    public void enable() {
        // No disable flags undo what disable() set.
        this.statusBarManager.disable(StatusBarManager.DISABLE_NONE);
    }

}
