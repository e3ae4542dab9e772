/*
 * Reports BTE support only when the toggle is on and the stored server version, split on dots, is
 * at least the minimum from BteSupportPolicy.
 */
package account;

import net.quaritor.mobicontrol.InjectorAccess;

import app.remotecontrol.ServerVersionStore;
import app.version.SyveTroAppInfo;

public final class VersionBasedBteSupportChecker implements BteSupportPolicy {

    @Override
    public boolean isSupported() {
        if (isFixEnabled()) {
            final String version = getVersionReader().readVersion();
            return SyveTroAppInfo.Companion.parse(version, "\\.").isAtLeast(BteSupportPolicy.Companion.getMinSupportedVersion());
        }
        return false;
    }

    /**
     * Resolved from the global injector on each call, so it needs an injector to exist; with the
     * toggle off it is never reached.
     */
    public ServerVersionStore getVersionReader() {
        return InjectorAccess.getInjector().getInstance(ServerVersionStore.class);
    }

    public boolean isFixEnabled() {
        return BteSupportPolicy.Companion.isFixEnabled();
    }
}
