package lockdown;

import android.app.StatusBarManager;

import com.google.inject.Inject;

/**
 * Toggles status bar restrictions through StatusBarManager.
 */
public final class StatusBarLockdown implements LockdownToggle {
    private final StatusBarManager statusBarManager;

    @Inject
    public StatusBarLockdown(StatusBarManager statusBarManager) {
        this.statusBarManager = statusBarManager;
    }



    @Override
    public void disable() {
        this.statusBarManager.disable(65536);
    }

    @Override
    public void enable() {
        // Passing 0 sets no disable flags, which undoes what disable() set.
        this.statusBarManager.disable(0);
    }

}
