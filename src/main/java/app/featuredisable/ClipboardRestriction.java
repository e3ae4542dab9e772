/*
 * Connects the clipboard feature of ClipboardFeatureManager to an injected RestrictionPolicy by
 * overriding the parent's state query and state-setting hook.
 */
package app.featuredisable;

import app.restrictions2.ClipboardFeatureManager;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public final class ClipboardRestriction extends ClipboardFeatureManager {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public ClipboardRestriction(RestrictionPolicy restrictionPolicy) {
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isRestrictionActive() {
        return restrictionPolicy.isClipboardAllowed(false);
    }

    @Override
    protected void applyClipboardState(boolean enabled) {
        // The flag is inverted before it reaches the policy: enabled=true calls
        // setClipboardEnabled(false), and enabled=false calls setClipboardEnabled(true).
        restrictionPolicy.setClipboardEnabled(!enabled);
    }
}
