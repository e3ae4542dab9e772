package app.devicestorage;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Written (stood in no file): the folders that the persistent storage features keep in the
 * persistent storage directory. A feature registers its list of paths; the data managers collect
 * the paths registered at the time they ask (the lists are read, not copied, at registration).
 */
@Singleton
public class SyncPathRegistry {
    private final List<List<String>> registered = new ArrayList<>();

    public synchronized void register(final List<String> paths) {
        registered.add(paths);
    }

    /** Adds every registered folder to the given collection. */
    public synchronized void collectFolders(final Collection<String> folders) {
        for (final List<String> paths : registered) {
            folders.addAll(paths);
        }
    }

    /** Adds every registered folder to the given collection of items to back up. */
    public void collectBackupItems(final Collection<String> items) {
        collectFolders(items);
    }
}
