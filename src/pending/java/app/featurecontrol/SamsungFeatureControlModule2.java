/*
 * Module for the Samsung MDM5 recipe group that extends SamsungFeatureModule's feature set with
 * air view, air command and persistent NFC steps. It also registers the "enforcenfc" script
 * command. NfcStateRestriction is supplied through the addFeatureBinding hook.
 */
package app.featurecontrol;

import app.commands.EnforceNfcCommand;
import app.featuredisable.NfcStateRestriction;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import com.google.inject.multibindings.Multibinder;
import device.restriction.AirCommandFeature;
import device.restriction.AirViewFeature;
import galberia.feature.PersistNfcFeature;

@RecipeGroup(DeviceModel2.SAMSUNG_MDM5)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("feature-control")
public class SamsungFeatureControlModule2 extends SamsungFeatureModule {

    @Override
    protected void bindFeatures(final Multibinder<PolicyStep> multibinder) {
        // The parent's steps come first, and this override only appends to them.
        super.bindFeatures(multibinder);

        multibinder.addBinding().to(AirViewFeature.class);
        multibinder.addBinding().to(AirCommandFeature.class);
        multibinder.addBinding().to(PersistNfcFeature.class);

        // Maps the key "enforcenfc" to EnforceNfcCommand in the parent's keyed script-command
        // binder.
        getScriptCommandBinder()
                .addBinding("enforcenfc")
                .to(EnforceNfcCommand.class);
    }

    @Override
    void addFeatureBinding(Multibinder<PolicyStep> multibinder) {
        // Adds NfcStateRestriction unscoped to whichever multibinder the parent passes to this
        // hook.
        multibinder.addBinding().to(NfcStateRestriction.class);
    }
}
