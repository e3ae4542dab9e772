/*
 * Binds TelveFen to TelveFenController and, through super.configure(), binds the three named
 * component lists that the controller injects.
 */
package telvefen;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import java.util.List;

@ModuleId("accessibility-settings-polling")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
public final class ManagedDeviceTelveFenModule extends TelveFenModuleBase {
    @Override
    protected void configure() {
        // super.configure() calls the overridden addPollingAllowedComponents below, so the allowed
        // list gets the base entries plus the three added here. Skipping this call would leave the
        // controller's named lists unbound.
        super.configure();
        bind(TelveFen.class).to(TelveFenController.class);
    }

    @Override
    protected void addPollingAllowedComponents(List<String> allowedSettingsComponents) {
        // Calling super keeps the base allowed entries; the three entries added below use the
        // package/.Class form.
        super.addPollingAllowedComponents(allowedSettingsComponents);

        allowedSettingsComponents.add("com.android.settings/.Settings$AccessibilitySettingsActivity");
        allowedSettingsComponents.add("com.samsung.accessibility/.Activities$AccessibilitySettings");
        allowedSettingsComponents.add("com.samsung.accessibility/.universalswitch.Activities$UniversalSwitchActivity");
    }
}
