package app.bootstrap;

import android.os.StrictMode;

/**
 * Turns on Android's strict mode for the main thread and the VM: every violation is logged.
 */
public class DefaultStrictModeAction implements StrictModeAction {
    @Override
    public void enable() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
