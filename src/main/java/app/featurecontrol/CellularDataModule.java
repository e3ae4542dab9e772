package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.agent2.MobileDataController;
import app.agent2.ToggleControl;
import app.featuredisable.CellularDataFeature;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.restrictions2.MobileDataFeature;

/**
 * Subclasses change behaviour only through the three hooks; configure is final, so their call
 * order stays fixed.
 */
@ModuleMarker
@ModuleId("disable-cellular-data")
public class CellularDataModule extends AbstractModule {

    /** Template method for derived modules to add policy steps. */
    protected void addFeatureBindings(Multibinder<PolicyStep> steps) {
        // An override that skips super leaves CellularDataFeature out of the step set.
        steps.addBinding().to(CellularDataFeature.class);
    }

    /** Template method for derived modules to bind feature settings. */
    protected void bindCellularSettings() {
        bind(BooleanFeatureToggle.class).to(MobileDataFeature.class);
    }

    @Override
    protected final void configure() {
        // Steps are added first, then the toggle, then the controller binding.
        addFeatureBindings(Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class));
        bindCellularSettings();
        bindCellularPolicies();
    }

    /** Template method for derived modules to bind cellular policies. */
    protected void bindCellularPolicies() {
        bind(ToggleControl.class).to(MobileDataController.class);
    }
}
