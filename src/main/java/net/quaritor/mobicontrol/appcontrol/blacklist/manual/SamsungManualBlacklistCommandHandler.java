/*
 * Routes the never-block profile to the processor injected with @SamsungPackageDisabling instead
 * of the parent's processor. At post-startup it first moves any components left in the parent's
 * never-block profile into the Samsung profile, applies that with the old profile's enabled state
 * and removes the old profile. Only then does it run the parent's startup, so the old profile is
 * already gone by that point.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.NeverBlockListManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class SamsungManualBlacklistCommandHandler extends DefaultManualBlacklistCommandHandler {
    private static final String NAME_FOR_SAMSUNG_PACKAGE_DISABLING = "manualblacklist_samsung_package_disabling";
    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungManualBlacklistCommandHandler.class);

    private final ManualBlacklistProcessor samsungPackageDisablingManualBlacklistProcessor;

    @Inject
    SamsungManualBlacklistCommandHandler(final ManualBlacklistProcessor blackListManager, @Polling final ManualBlacklistProcessor pollingBlackListManager, @SamsungPackageDisabling final ManualBlacklistProcessor samsungPackageDisablingManualBlacklistProcessor, final NeverBlockListManager neverBlockListManager) {
        super(blackListManager, pollingBlackListManager, neverBlockListManager);
        this.samsungPackageDisablingManualBlacklistProcessor = samsungPackageDisablingManualBlacklistProcessor;
    }

    @Override
    ManualBlacklistProcessor getNeverBlockListManualBlacklistProcessor() {
        return samsungPackageDisablingManualBlacklistProcessor;
    }

    @Override
    BlackListProfile getNeverBlockListProfile() {
        // Looked up by a fixed name on every call, and the package-disabling flag is set on the
        // returned profile each time.
        BlackListProfile profile = samsungPackageDisablingManualBlacklistProcessor.getProfile(NAME_FOR_SAMSUNG_PACKAGE_DISABLING);
        profile.setSamsungPackageDisabling(true);
        return profile;
    }

    /*
     * Moves the components of the never-block profile of the parent handler into the Samsung package
     * disabling profile, applies it with the old enabled state and removes the old profile.
     */
    void migratePreviousNeverBlockProfileToSamsungPackageDisablingIfRequired() {
        // The super calls reach the parent's own never-block profile and processor, not the
        // overrides in this class.
        BlackListProfile oldNeverBlockListProfile = super.getNeverBlockListProfile();
        Set<String> oldExceptions = oldNeverBlockListProfile.getAllowedComponents();
        Set<String> oldBlackList = oldNeverBlockListProfile.getBlockedComponents();
        // Migration runs only when the old profile holds any allowed or blocked component; an
        // empty old profile is left as it is.
        if (!oldExceptions.isEmpty() || !oldBlackList.isEmpty()) {
            LOGGER.debug("old never-hard-block manual blacklist exists. Perform migration");
            BlackListProfile neverBlockProfile = getNeverBlockListProfile();
            neverBlockProfile.addAllowedComponents(oldExceptions);
            neverBlockProfile.addBlockedComponents(oldBlackList);
            // Uses the old profile's enabled state, so a disabled never-block profile stays
            // disabled after migration.
            ManualBlacklistCommandHandler.setEnabledAndApplyBlacklistProfile(getNeverBlockListManualBlacklistProcessor(), neverBlockProfile, oldNeverBlockListProfile.isEnabled());

            // clear old profile
            super.getNeverBlockListManualBlacklistProcessor().removeProfile(oldNeverBlockListProfile.name());
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    @Override
    public void onLifecyclePostStartup() {
        migratePreviousNeverBlockProfileToSamsungPackageDisablingIfRequired();
        super.onLifecyclePostStartup();
    }
}
