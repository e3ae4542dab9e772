/*
 * Takes the base class's blacklist computation and drops the messaging package from its result.
 * Every other whitelist behaviour is inherited unchanged.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Whitelist manager for Galmerio devices. It narrows the base blacklist computation.
 */
public class GalmerioApplicationWhitelistManager extends BaseApplicationWhitelistManager {

    @Inject
    public GalmerioApplicationWhitelistManager(PackageManagerHelper packageManagerHelper, ApplicationService applicationService,
                                              ApplicationControlManager applicationControlManager,
                                              ApplicationWhitelistSettingsStorage applicationWhitelistSettingsStorage) {

        super(applicationWhitelistSettingsStorage, applicationControlManager, packageManagerHelper, applicationService);
    }

    @Override
    protected Collection<String> getPackagesToBlacklist(ApplicationList whitelist) {
        // The copy into a new ArrayList keeps the removal from touching the collection the base
        // returned. The removal drops only one occurrence of the name.
        Collection<String> packagesToDisable = new ArrayList<>(super.getPackagesToBlacklist(whitelist));

        // the messaging app is never blacklisted
        packagesToDisable.remove("com.android.mms");

        return packagesToDisable;
    }
}
