package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import app.messagebus.Subscriber;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.NeverBlockListManager;

/**
 * The manual blacklist handler of Samsung devices in Android Enterprise device owner mode: the
 * default profile is blocked by polling, the never-block-list entries by Samsung package
 * disabling.
 */
@Subscriber
public class AfwElmManualBlacklistCommandHandler extends ManualBlacklistCommandHandler {
    static final String NAME_FOR_SAMSUNG_PACKAGE_DISABLING = "manualblacklist_samsung_package_disabling";

    private final ManualBlacklistProcessor samsungPackageDisablingManualBlacklistProcessor;

    @Inject
    AfwElmManualBlacklistCommandHandler(final ManualBlacklistProcessor defaultManualBlacklistProcessor,
                                        @SamsungPackageDisabling final ManualBlacklistProcessor samsungPackageDisablingManualBlacklistProcessor,
                                        final NeverBlockListManager neverBlockListManager) {
        super(defaultManualBlacklistProcessor, neverBlockListManager);
        this.samsungPackageDisablingManualBlacklistProcessor = samsungPackageDisablingManualBlacklistProcessor;
    }

    @Override
    ManualBlacklistProcessor getNeverBlockListManualBlacklistProcessor() {
        return samsungPackageDisablingManualBlacklistProcessor;
    }

    @Override
    BlackListProfile getNeverBlockListProfile() {
        final BlackListProfile profile = samsungPackageDisablingManualBlacklistProcessor.getProfile(NAME_FOR_SAMSUNG_PACKAGE_DISABLING);
        profile.setSamsungPackageDisabling(true);
        return profile;
    }
}
