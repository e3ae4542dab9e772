package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import java.util.Collection;

/**
 * Enforces the merged manual blacklist: blocks the packages and components, except the activities
 * allowed. An empty block list stops the enforcement.
 */
public interface ManualBlacklistManager {

    void applyBlacklistSettings(Collection<String> packageNamesToBlock, Collection<String> activitiesToAllow);
}
