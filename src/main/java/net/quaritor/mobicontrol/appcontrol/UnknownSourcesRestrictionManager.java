package net.quaritor.mobicontrol.appcontrol;

/**
 * Applies or clears the restriction on installing apps from unknown sources. The device-wide
 * restriction is the current user's one unless the platform has a separate one.
 */
public abstract class UnknownSourcesRestrictionManager {

    public abstract void enableRestrictionForCurrentUser();

    public abstract void disableRestrictionForCurrentUser();

    public abstract boolean isRestrictionAppliedForCurrentUser();

    public void enableRestrictionForDevice() {
        enableRestrictionForCurrentUser();
    }

    public void disableRestrictionForDevice() {
        disableRestrictionForCurrentUser();
    }

    public boolean isRestrictionAppliedForDevice() {
        return isRestrictionAppliedForCurrentUser();
    }
}
