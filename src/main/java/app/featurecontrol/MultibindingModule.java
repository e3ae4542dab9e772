package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * Base class for feature bindings
 */
public abstract class MultibindingModule extends AbstractModule {
    @Override
    protected void configure() {
        // Every subclass adds to the same PolicyStep set qualified by FeatureSetBinding, so Guice
        // merges bindings from all modules.
        final Multibinder<PolicyStep> multibinder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        addBindings(multibinder);
    }

    /**
     * Adds feature bindings to device policy component.
     *
     * @param multibinder feature binding group for device policy
     */
    protected abstract void addBindings(Multibinder<PolicyStep> multibinder);
}
