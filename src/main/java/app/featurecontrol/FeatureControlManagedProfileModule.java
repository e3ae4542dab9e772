package app.featurecontrol;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.util.HashSet;
import java.util.Set;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.policy.Vendor2;
import devicepolicy2.AllowCrossProfileSharing;
import devicepolicy2.DisableCopyPaste;
import devicepolicy2.DisableCrossProfileCallerId;

@RecipeGroup(AFW_MANAGED_PROFILE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("feature-control")
public class FeatureControlManagedProfileModule extends RestrictionFeatureModule {

    /**
     * This method adds additional device policy bindings for feature control managed profile.
     *
     * @param multibinder feature binding group for device policy
     */
    @Override
    protected void addExtraBindings(final Multibinder<PolicyStep> multibinder) {
        // Inherited bindings are kept, and profile-only features are added as singletons.
        super.addExtraBindings(multibinder);
        multibinder.addBinding().to(AllowCrossProfileSharing.class).in(Singleton.class);
        multibinder.addBinding().to(LocationSharingFeature.class).in(Singleton.class);
        multibinder.addBinding().to(DisableCopyPaste.class).in(Singleton.class);
        multibinder.addBinding().to(DisableCrossProfileCallerId.class).in(Singleton.class);
        // The same USB debugging feature, with its fallback from stored setting to override to
        // default, is also used in managed profiles.
        multibinder.addBinding().to(DisableUsbDebuggingFeature.class).in(Singleton.class);
    }

    /**
     * Returns the keys for the managed profile, which are none.
     *
     * @return an empty set of keys
     */
    @Override
    protected Set<String> getKeyguardKeys() {
        // A new, empty and mutable set is returned on every call, so callers may modify it.
        return new HashSet<String>();
    }
}
