/*
 * Returns a new FileWatcher on each call; the watcher observes nothing until a lifecycle hook
 * starts it.
 */
package device.control;

public class FileWatcherFactoryImpl implements TaskScheduler {
    @Override
    public LifecycleListener schedule(String dir, String fileName, Runnable r) {
        return new FileWatcher(dir, fileName, r);
    }
}
