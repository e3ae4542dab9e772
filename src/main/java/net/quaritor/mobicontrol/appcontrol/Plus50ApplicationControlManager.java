package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

/**
 * The platform-signed application control of Android 5 and later devices: packages and components
 * are enabled and disabled through the package manager, as on earlier ones.
 */
public class Plus50ApplicationControlManager extends PlusApplicationControlManager {

    @Inject
    public Plus50ApplicationControlManager(final PackageManager packageManager, final ManualBlacklistProcessor blacklistProcessor,
                                           final NeverBlockListManager neverBlockListManager) {
        super(packageManager, blacklistProcessor, neverBlockListManager);
    }
}
