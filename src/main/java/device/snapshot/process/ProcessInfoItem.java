package device.snapshot.process;

import android.app.ActivityManager;
import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import app.util2.KeyValueStore;
import device.snapshot.SnapshotItem;

/**
 * The device's running processes (written from its caller, the core snapshot item list, which
 * binds it beside the thread count): each process's name, quoted and numbered from 0 as the
 * installed programs item numbers programs, flattened into the one "ProcessInfo" value. Left out
 * when the platform lists none.
 */
public class ProcessInfoItem extends SnapshotItem {
    private static final String NAME = "ProcessInfo";
    private static final String PROCESS_KEY_PREFIX = "process";

    private final Context context;

    @Inject
    public ProcessInfoItem(final Context context) {
        this.context = context;
    }

    @Override
    public void add(final KeyValueStore items) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) {
            return;
        }
        final KeyValueStore list = new KeyValueStore();
        int index = 0;
        for (final ActivityManager.RunningAppProcessInfo process : processes) {
            list.putString(PROCESS_KEY_PREFIX + index, "\"" + process.processName + "\"");
            index++;
        }
        items.putString(NAME, list.toColonString());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
