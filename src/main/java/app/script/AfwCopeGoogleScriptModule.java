package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import agent.messaging.DirectInsideAgentScriptCommand;
import agent.messaging.OutsideAgentScriptCommand;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Registers the AFW Company Owned Personal Enabled managed device set of {@link CommandRunner} instances.
 * These implementations are used on Android 8.0 (API 26) and above.
 */
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = 26)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("script-command")
public class AfwCopeGoogleScriptModule extends CommonScriptCommandModule {
    /**
     * Empty body, so this hook registers nothing here.
     */
    @Override
    protected void configurePriorityInstallation(MapBinder<String, CommandRunner> binder) {
    }

    @Override
    public void configure() {
        // Inherited entries are registered first. Here "insideagent" maps to the direct command
        // and "outsideagent" to the non-direct one, the reverse of the managed-profile module.
        super.configure();
        getScriptCommandBinder().addBinding("insideagent").to(DirectInsideAgentScriptCommand.class)
                .in(Singleton.class);
        getScriptCommandBinder().addBinding("outsideagent").to(OutsideAgentScriptCommand.class).in(Singleton.class);
    }
}
