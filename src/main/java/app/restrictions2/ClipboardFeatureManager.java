package app.restrictions2;

import app.featurecontrol.RestrictionController2;

/**
 * Controls OS Clipboard.
 */
public abstract class ClipboardFeatureManager implements RestrictionController2 {
    /**
     * Both directions go through applyClipboardState. Applying passes true (disabled) and removing
     * passes false.
     */
    @Override
    public void applyRestriction() {
        applyClipboardState(true);
    }

    @Override
    public void removeRestriction() {
        applyClipboardState(false);
    }

    /**
     * Sets OS Clipboard.
     *
     * @param disabled {@code true} if system Clipboard should be disabled, {@code false} - otherwise
     */
    protected abstract void applyClipboardState(boolean disabled);
}
