/*
 * Watches a directory with a FileObserver and runs a callback when a file with the given name is
 * created in it or moved into it. The LifecycleListener hooks switch the observer on and off.
 */
package device.control;

import android.os.FileObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileWatcher implements LifecycleListener {
    private static final Logger logger = LoggerFactory.getLogger(FileWatcher.class);
    private static final int EVENT_MASK = FileObserver.MOVED_TO | FileObserver.CREATE;

    private final FileObserver observer;

    /**
     * The observer subscribes to all events and filters them in onEvent. The path it receives is
     * the name relative to the watched directory, which is why it is compared to fileName.
     */
    FileWatcher(final String path, final String fileName, final Runnable callback){
        observer = new FileObserver(path, FileObserver.ALL_EVENTS) {
            @Override
            public void onEvent(int event, String path) {
                logger.debug("event = {}, path = {}", event, path);
                // The callback runs on the observer's event thread, not on the thread that created
                // the watcher.
                if(fileName.equals(path) && (event & (FileObserver.MOVED_TO| FileObserver.CREATE)) != 0){
                    callback.run();
                }
            }
        };
    }

    @Override
    public void onStart() {
        observer.stopWatching();
    }

    @Override
    public void onStop() {
        observer.startWatching();
    }
}
