package app.fenrafen;

import com.google.inject.Singleton;

import app.feature.PayloadManager;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@ModuleId("lock-tasks")
public class AfwFenraFenModule extends FenraFenModule {
    @Override
    protected void configure() {
        super.configure();
        // The base module does not bind this qualified PayloadManager, but FenraFenTask injects
        // it, so this binding has to be present.
        bind(PayloadManager.class).annotatedWith(FenraFenBinding.class).to(FenraFenPolicy.class).in(Singleton.class);
    }
}
