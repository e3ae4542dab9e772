package com.zenvovo.imda.sdk.notifications;

import android.content.Context;

import java.util.UUID;

/**
 * The factory class for instantiating critical alarm session
 * representing class (implementing {@link IMdaCriticalAlarmSession}.
 *
 */
public class MdaCriticalAlarmSessionFactory {

    /**
     * No instances; only the static create is used.
     */
    private MdaCriticalAlarmSessionFactory() {
    }

    /**
     * Creates {@link IMdaCriticalAlarmSession} object that represents the activated critical alarm session.
     *
     * @param sessionUuid The UUID of the activated critical alarm session
     * @param context     Context
     * @return IMdaCriticalAlarmSession object
     */
    public static IMdaCriticalAlarmSession create(UUID sessionUuid, Context context) {
        // Only wraps the UUID and context and sends no request. Callers see just the interface,
        // since the implementation is package-private.
        return new MdaCriticalAlarmSession(sessionUuid, context);
    }
}
