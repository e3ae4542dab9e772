/*
 * Lockdown task that closes any expanded notification or quick-settings panel by calling
 * collapsePanels on the StatusBarManager system service each time run is called.
 */
package lockdown;

import android.app.StatusBarManager;
import android.content.Context;

import com.google.inject.Inject;

public class StatusBarCollapser implements LockdownTask {

    private final Context context;

    @Inject
    public StatusBarCollapser(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        StatusBarManager statusBarManager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        statusBarManager.collapsePanels();
    }
}
