package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;

/**
 * The packages that application control never blocks: the platform's, the vendor's and the
 * user's own list.
 */
public interface NeverBlockListManager {

    ImmutableSet<String> getNeverBlockList();

    void addUserNeverBlockList(String packageName);

    void clearUserNeverBlockList();
}
