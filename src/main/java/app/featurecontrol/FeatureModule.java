/*
 * Base module that opens the FeatureSetBinding set of policy steps, adds
 * ThirdPartyInputMethodRestriction to it in every subclass, and then calls bindPolicies for each
 * subclass's own bindings.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import devicepolicy2.ThirdPartyInputMethodRestriction;

public abstract class FeatureModule extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding().to(ThirdPartyInputMethodRestriction.class);
        bindPolicies();
    }

    public abstract void bindPolicies();
}
