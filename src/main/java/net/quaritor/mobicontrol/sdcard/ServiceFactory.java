package net.quaritor.mobicontrol.sdcard;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Factory for services.
 */
public final class ServiceFactory {

    /**
     * Gets the mount service binder.
     */
    public final IBinder getMountService() {
        // Callers treat a null result as the mount service being unavailable.
        return ServiceManager.getService("mount");
    }
}
