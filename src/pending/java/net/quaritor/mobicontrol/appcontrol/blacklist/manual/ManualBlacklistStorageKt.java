package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import functions.ActionCallback;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

/**
 * NOOP accepts any profile and always returns true without touching it.
 */
public final class ManualBlacklistStorageKt {
    /*package*/ static final ActionCallback<BlackListProfile, Boolean> NOOP = profile -> {
        return true;
    };
}
