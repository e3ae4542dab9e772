package net.quaritor.mobicontrol.appcontrol;

/**
 * Applies the restriction on installing apps from unknown sources, for the current user or for the
 * whole device, and lifts it while the agent installs a package.
 */
public interface UnknownSourcesRestrictionProcessor {

    void enableRestrictionForCurrentUser();

    void disableRestrictionForCurrentUser();

    boolean isRestrictionAppliedForCurrentUser();

    void enableRestrictionForDevice();

    void disableRestrictionForDevice();

    boolean isRestrictionAppliedForDevice();

    /**
     * Lifts the restrictions for an installation by the agent; nothing else may change them until
     * {@link #enableRestrictionsAndUnlock()}.
     */
    void disableRestrictionsAndLock();

    /**
     * Puts back the restrictions that {@link #disableRestrictionsAndLock()} lifted.
     */
    void enableRestrictionsAndUnlock();
}
