/*
 * Kiosk toggle that stops the injected CollapsePanelService on disable and starts it on enable,
 * keeping no state of its own.
 */
package lockdown;

import com.google.inject.Inject;

public class LockdownDelegate implements KioskToggle {
    private final CollapsePanelService delegate;

    @Inject
    public LockdownDelegate(CollapsePanelService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void disable() {
        delegate.stop();
    }

    @Override
    public void enable() {
        delegate.start();
    }
}
