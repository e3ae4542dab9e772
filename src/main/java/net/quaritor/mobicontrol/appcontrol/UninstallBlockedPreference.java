/*
 * Same base preference as the permanent variant, but keyed by the name MdmUninstallBlocks.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.util2.ValueLookup;

class UninstallBlockedPreference extends BaseListedItemsPreference {
    static final String PREFERENCE_NAME = "MdmUninstallBlocks";

    @Inject
    UninstallBlockedPreference(final ValueLookup lookup) {
        super(lookup, PREFERENCE_NAME);
    }
}
