package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ManualBlacklistProcessor;

/**
 * Application control that blocks the settings application through a manual blacklist profile
 * ("SettingsApp"). The profile names the package with the ".FORCEBLOCK" suffix: a processor that
 * blocks through this manager then reaches the package hooks (which strip the suffix) and not the
 * settings hooks again.
 */
public abstract class ApplicationControlManagerWithSettingsControl extends BaseApplicationControlManager {

    static final String SETTINGS_PROFILE = "SettingsApp";
    static final String FORCE_BLOCK_SUFFIX = ".FORCEBLOCK";

    protected final ManualBlacklistProcessor manualBlacklistProcessor;

    protected ApplicationControlManagerWithSettingsControl(final ManualBlacklistProcessor manualBlacklistProcessor,
                                                           final NeverBlockListManager neverBlockListManager) {
        super(neverBlockListManager);
        this.manualBlacklistProcessor = manualBlacklistProcessor;
    }

    @Override
    protected void doDisableSettingsApplication() throws ApplicationControlManagerException {
        manualBlacklistProcessor.applyProfile(BlackListProfile.create(SETTINGS_PROFILE).addBlockedComponent(SETTINGS_PACKAGE + FORCE_BLOCK_SUFFIX));
    }

    @Override
    protected void doEnableSettingsApplication() throws ApplicationControlManagerException {
        manualBlacklistProcessor.removeProfile(SETTINGS_PROFILE);
    }
}
