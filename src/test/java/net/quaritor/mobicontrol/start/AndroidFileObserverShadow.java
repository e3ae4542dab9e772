package net.quaritor.mobicontrol.start;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric's FileObserver opens a host watch service (an inotify instance) in its constructor and
 * never closes it, so every start of the program in one test JVM keeps one more, up to the host's
 * limit. Android watches only between startWatching and stopWatching: this does the same (a watch
 * service while watching, closed on stop), delivering created, deleted and changed files of the
 * watched directories to onEvent (robolectric.properties installs it for every test).
 */
@Implements(FileObserver.class)
public class AndroidFileObserverShadow {
    @RealObject
    private FileObserver realObserver;
    private List<File> files = new ArrayList<>();
    private WatchService watchService;

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        this.files = new ArrayList<>(files);
    }

    @Implementation
    protected synchronized void startWatching() {
        if (watchService != null) {
            return;
        }
        try {
            WatchService service = FileSystems.getDefault().newWatchService();
            for (File file : files) {
                if (file.isDirectory()) {
                    file.toPath().register(service, StandardWatchEventKinds.ENTRY_CREATE,
                            StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
                }
            }
            watchService = service;
            Thread poller = new Thread(() -> deliver(service), "FileObserver");
            poller.setDaemon(true);
            poller.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected synchronized void stopWatching() {
        if (watchService != null) {
            try {
                watchService.close();
            } catch (IOException ignored) {
                // closing a watch service that failed is no error of the observer
            }
            watchService = null;
        }
    }

    private void deliver(WatchService service) {
        try {
            while (true) {
                WatchKey key = service.take();
                for (WatchEvent<?> event : key.pollEvents()) {
                    if (event.context() instanceof Path) {
                        realObserver.onEvent(eventOf(event.kind()), event.context().toString());
                    }
                }
                key.reset();
            }
        } catch (InterruptedException | ClosedWatchServiceException stopped) {
            // stopped watching
        }
    }

    private static int eventOf(WatchEvent.Kind<?> kind) {
        if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
            return FileObserver.CREATE;
        }
        return kind == StandardWatchEventKinds.ENTRY_DELETE ? FileObserver.DELETE : FileObserver.MODIFY;
    }
}
