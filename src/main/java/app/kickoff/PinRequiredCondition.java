package app.kickoff;

import android.content.Context;

import com.google.inject.Inject;

/**
 * Determines if an agent instance needs to be pinned.
 */
public final class PinRequiredCondition implements SetupReadiness {

    private final Context context;

    @Inject
    public PinRequiredCondition(Context context) {
        this.context = context;
    }

    /**
     * Ready means pinning is needed: device owner, not enrolled, and the package absent.
     */
    @Override
    public boolean isReady() {
        return !LauncherHelper.shouldSkipPin(context);
    }
}
