/*
 * Reuses the full SamsungKnoxPolicyModule set for the SAMSUNG_MDM5, SAMSUNG_MDM55 and
 * SAMSUNG_MDM57 recipes and also binds NfcPolicy.
 */
package garvanix;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.nfc.NfcPolicy;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("samsung-core")
public class SamsungKnoxNfcModule extends SamsungKnoxPolicyModule {

    public SamsungKnoxNfcModule(Context context) {
        super(context);
    }

    // The parent's configure() binds its base set and then calls this hook with its manager. super
    // keeps the DeviceAccountPolicy binding, and NfcPolicy is read from the same manager.
    @Override
    protected void configure(EnterpriseDeviceManager edm) {
        super.configure(edm);

        bind(NfcPolicy.class).toInstance(edm.getNfcPolicy());
    }
}
