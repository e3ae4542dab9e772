/*
 * Holds a callback that accepts any profile, does nothing with it and returns true.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import kotlin.jvm.functions.Function1;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

public final class ManualBlacklistStorageKt {
    /*package*/ static final Function1<BlackListProfile, Boolean> NOOP = profile -> {
        return true;
    };
}
