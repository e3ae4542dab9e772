/*
 * Listed-items preference bound to the name MdmUninstallPermanentBlocks; the base class reads it
 * through the injected ValueLookup.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.util2.ValueLookup;

class UninstallBlockedPermanentPreference extends BaseListedItemsPreference {
    static final String PREFERENCE_NAME = "MdmUninstallPermanentBlocks";

    @Inject
    UninstallBlockedPermanentPreference(final ValueLookup lookup) {
        super(lookup, PREFERENCE_NAME);
    }
}
