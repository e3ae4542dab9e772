package app.featurecontrol;

/**
 * A restriction applied or removed as a whole (a component disabled, the clipboard cleared, a
 * policy set), which reports whether it is in force.
 */
public interface RestrictionController2 {

    boolean isRestrictionActive() throws FeatureControlException;

    void applyRestriction() throws FeatureControlException;

    void removeRestriction() throws FeatureControlException;
}
