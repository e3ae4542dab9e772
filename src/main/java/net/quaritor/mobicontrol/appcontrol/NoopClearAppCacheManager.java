/*
 * Cache manager for devices without support; every clear request throws
 * UnsupportedWipeDataException and touches no package.
 */
package net.quaritor.mobicontrol.appcontrol;

public final class NoopClearAppCacheManager implements ClearAppCacheManager {

    @Override
    public void clearAppCache(String packageName) throws UnsupportedWipeDataException {
        throw new UnsupportedWipeDataException("Clear application cache is not supported on this device");
    }
}
