/*
 * Default feature-control module: it adds every binding from BaseFeatureModule and then calls an
 * empty hook that subclasses can fill.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;
import app.modules.ModuleId;
import app.modules.ModuleMarker;

@ModuleMarker
@ModuleId("feature-control")
public class FeatureControlModule extends BaseFeatureModule {

    @Override
    protected void addFeatureBindings(Multibinder<PolicyStep> binder) {
        // super runs first, so any extras are added after all the base features.
        super.addFeatureBindings(binder);
        addFeatureControlExtras(binder);
    }

    protected void addFeatureControlExtras(Multibinder<PolicyStep> binder) {
    }
}
