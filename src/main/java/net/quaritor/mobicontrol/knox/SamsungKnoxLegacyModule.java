/*
 * Binds Samsung Knox SDK objects for every Knox model from 1 through 3.4: the enterprise Knox
 * manager, its ISL policy and the certificate policy for the supplied context. All three are fixed
 * instances created while the module is configured.
 */
package net.quaritor.mobicontrol.knox;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.sec.enterprise.knox.EnterpriseISLPolicy;
import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.certificate.CertificatePolicy;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.ContextMarker;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ContextMarker
@RecipeGroup({
        DeviceModel2.SAMSUNG_KNOX1,
        DeviceModel2.SAMSUNG_KNOX2,
        DeviceModel2.SAMSUNG_KNOX22,
        DeviceModel2.SAMSUNG_KNOX23,
        DeviceModel2.SAMSUNG_KNOX24,
        DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32,
        DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("knox-legacy")
public class SamsungKnoxLegacyModule extends AbstractModule {

    // Kept only so configure can pass it to CertificatePolicy.getInstance.
    private final Context context;

    public SamsungKnoxLegacyModule(final Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // Fetched once and reused, so the manager binding and the ISL policy binding come from the
        // same manager object.
        final EnterpriseKnoxManager enterpriseKnoxManager = EnterpriseKnoxManager.getInstance();
        bind(EnterpriseKnoxManager.class).toInstance(enterpriseKnoxManager);
        bind(EnterpriseISLPolicy.class).toInstance(enterpriseKnoxManager.getEnterpriseISLPolicy());
        bind(CertificatePolicy.class).toInstance(CertificatePolicy.getInstance(context));
    }
}
