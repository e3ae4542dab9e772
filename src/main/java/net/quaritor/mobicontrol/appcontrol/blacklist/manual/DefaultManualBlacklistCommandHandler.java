package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import app.messagebus.Subscriber;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.NeverBlockListManager;

/**
 * The manual blacklist handler whose never-block-list entries are blocked by the polling
 * processor, in the profile "manualblacklist_polling" that is always marked for polling.
 */
@Subscriber
public class DefaultManualBlacklistCommandHandler extends ManualBlacklistCommandHandler {
    static final String NAME_FOR_POLLING = "manualblacklist_polling";

    private final ManualBlacklistProcessor pollingManualBlacklistProcessor;

    @Inject
    DefaultManualBlacklistCommandHandler(final ManualBlacklistProcessor defaultManualBlacklistProcessor,
                                         @Polling final ManualBlacklistProcessor pollingManualBlacklistProcessor,
                                         final NeverBlockListManager neverBlockListManager) {
        super(defaultManualBlacklistProcessor, neverBlockListManager);
        this.pollingManualBlacklistProcessor = pollingManualBlacklistProcessor;
    }

    @Override
    ManualBlacklistProcessor getNeverBlockListManualBlacklistProcessor() {
        return pollingManualBlacklistProcessor;
    }

    @Override
    BlackListProfile getNeverBlockListProfile() {
        final BlackListProfile profile = pollingManualBlacklistProcessor.getProfile(NAME_FOR_POLLING);
        profile.setForcePolling(true);
        return profile;
    }
}
