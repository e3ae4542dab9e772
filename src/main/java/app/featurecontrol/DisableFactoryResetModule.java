/*
 * Chooses which factory-reset PolicyStep enters the FeatureSetBinding set. The Knox step is used
 * on Samsung devices at API R or higher when an EnterpriseDeviceManager can be obtained; in that
 * case the Knox RestrictionPolicy and FactoryResetPolicy are bound as well. In every other case
 * the generic DisableFactoryResetFeature is added. The nested Mobiwire module shares the same
 * module id and contributes a service-based step instead.
 */
package app.featurecontrol;

import static app.policy.DeviceModel2.*;

import android.content.Context;
import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featuredisable.FactoryResetPolicy;
import app.featuredisable.KnoxFactoryResetPolicy;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.util2.DeviceInfo2;
import devicepolicy2.DisableFactoryResetFeature;
import restriction.KnoxFactoryResetFeature;
import app.modules.ManagedModes;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({AFW_MANAGED_DEVICE, AFW_COPE_MANAGED_DEVICE,
        AFW_MANAGED_PROFILE, AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-factory-reset")
public final class DisableFactoryResetModule extends AbstractModule {
    public static final Companion Companion = new Companion();
    private static final Logger logger = LoggerFactory.getLogger(DisableFactoryResetModule.class);
    private final Context context;

    public DisableFactoryResetModule(Context context) {
        super();
        this.context = context;
    }

    // Binds as a side effect and returns true only when both bindings were made. A null instance
    // or any exception, which is logged, returns false and leaves nothing bound, so the caller
    // falls back to the generic step.
    private final boolean bindSamsungEnterpriseManager() {
        try {
            EnterpriseDeviceManager instance = EnterpriseDeviceManager.getInstance(context);
            if (instance != null) {
                bind(RestrictionPolicy.class).toInstance(instance.getRestrictionPolicy());
                bind(FactoryResetPolicy.class).to(KnoxFactoryResetPolicy.class).in(Singleton.class);
                return true;
            }
        } catch (Exception e) {
            logger.error("Exception while getting Samsung EnterpriseDeviceManager", e);
        }
        return false;
    }

    private final boolean isSamsungSdkSupported() {
        // Both must hold: the manufacturer appears in Samsung's name list, and the SDK is at least
        // Build.VERSION_CODES.R (30).
        return Vendor2.SAMSUNG.getManufacturerNames().contains(DeviceInfo2.getManufacturer()) && DeviceInfo2.getSdkInt() >= Build.VERSION_CODES.R;
    }

    @Override
    protected void configure() {
        Multibinder multibinder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        // Short-circuiting keeps bindSamsungEnterpriseManager from running, and binding, on
        // devices that fail the vendor or SDK check. Example: a Samsung at SDK 29 takes the
        // generic path at once.
        if (!isSamsungSdkSupported() || !bindSamsungEnterpriseManager()) {
            multibinder.addBinding().to(DisableFactoryResetFeature.class).in(Singleton.class);
            return;
        }
        logger.debug("Add binding for Samsung disable factory reset");
        multibinder.addBinding().to(KnoxFactoryResetFeature.class).in(Singleton.class);
    }

    public static final class Companion {

        private Companion() {
        }
    }

    @ManagedModes({
            DeviceModel2.AFW_MANAGED_DEVICE
    })
    @RecipeGroup({
            DeviceModel2.MOBIWIRE_MDM
    })
    @DetectorGroup({
            Vendor2.GOOGLE
    })
    @ModuleId("disable-factory-reset")
    public static final class Mobiwire extends AbstractModule {

        @Override
        protected void configure() {
            Multibinder<PolicyStep> multibinder =
                    Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
            multibinder.addBinding().to(app.featurecontrol.DisableFactoryResetFeature.FactoryResetService.class).in(Singleton.class);

            bind(FactoryResetServiceClient.class).in(Singleton.class);
        }
    }
}
