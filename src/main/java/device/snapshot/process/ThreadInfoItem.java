package device.snapshot.process;

import com.google.inject.Inject;

import java.io.File;

import app.util2.KeyValueStore;
import device.snapshot.SnapshotItem;

/**
 * The number of threads the agent's process runs (written from its caller, the core snapshot item
 * list, which binds it beside the process list): the tasks the kernel lists for the process, or,
 * where that list is not readable, the threads the runtime knows.
 */
public class ThreadInfoItem extends SnapshotItem {
    private static final String NAME = "ThreadInfo";
    private static final String OWN_TASKS = "/proc/self/task";

    @Inject
    public ThreadInfoItem() {
    }

    @Override
    public void add(final KeyValueStore items) {
        final String[] tasks = new File(OWN_TASKS).list();
        final int count = tasks != null && tasks.length > 0 ? tasks.length : Thread.getAllStackTraces().size();
        items.putInteger(NAME, count);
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
