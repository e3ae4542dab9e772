package keysettings;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionController2;

/**
 * Android component state restriction.
 * Applying the restriction disables the component, removing it enables the component.
 */
public abstract class ComponentStateFeature implements RestrictionController2 {

    protected abstract void setComponentState(final boolean enable) throws FeatureControlException;

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyRestriction() throws FeatureControlException {
        // Applying the restriction passes false, which disables the component.
        setComponentState(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeRestriction() throws FeatureControlException {
        setComponentState(true);
    }
}
