package com.zenvovo.imda.sdk.notifications;

import java.util.UUID;

/**
 * Represents the activated critical alarm session
 */
public interface IMdaCriticalAlarmSession {

    /**
     * Closes the activated critical alarm session
     */
    void close();

    /**
     * Gets the UUID of the activated critical alarm session
     *
     * @return The UUID of the activated critical alarm session
     */
    UUID getUuid();
}
