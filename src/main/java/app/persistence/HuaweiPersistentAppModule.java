/*
 * Guice module that binds PersistentAppService to the Huawei implementation as one shared
 * instance, through the hook in PersistentAppModule. Its annotations tie it to the Huawei vendors,
 * a Huawei device model group and Android M or later.
 */
package app.persistence;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.HUAWEI_MDM1)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup({Vendor2.HUAWEI, Vendor2.HUAWEIEMUI})
@ModuleId("app-persistence")
public class HuaweiPersistentAppModule extends PersistentAppModule {
    @Override
    protected void bindPersistence() {
        bind(PersistentAppService.class).to(HuaweiPersistentAppService.class).in(Singleton.class);
    }
}
