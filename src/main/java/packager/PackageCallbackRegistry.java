/*
 * Thread-safe map from package descriptor ids to install callbacks; a callback is added and looked
 * up by its descriptor's id.
 */
package packager;

import app.pcg.PackageCallback;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageCallbackRegistry {
    private final Map<Long, PackageCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * One callback per id: registering again for the same id replaces the earlier callback.
     */
    public synchronized void registerCallback(PackageCallback callback, PackageDescriptor descriptor) {
        callbacks.put(descriptor.getId(), callback);
    }

    public synchronized PackageCallback getCallback(PackageDescriptor descriptor) {
        return callbacks.get(descriptor.getId());
    }

    /**
     * Matches by reference and stops at the first hit, so a callback stored under two ids keeps
     * its other entry; an unknown callback changes nothing.
     */
    public synchronized void unregisterCallback(PackageCallback callback) {
        Iterator<PackageCallback> iterator = callbacks
                .values()
                .iterator();
        while (iterator.hasNext()) {
            PackageCallback packageCallback = iterator.next();
            if (packageCallback == callback) {
                iterator.remove();
                break;
            }
        }
    }
}
