/*
 * Makes PreventUnenrollmentCheck injectable and registers AuthProfileValidator as a singleton
 * under the key "AgentSettings" in the apply-command binder, so that command name resolves to one
 * shared validator.
 */
package app.featurecontrol;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.restrictions2.AuthProfileValidator;
import app.restrictions2.PreventUnenrollmentCheck;

@ManagedModes
@ModuleId("agent-settings")
public class AgentSettingsModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(PreventUnenrollmentCheck.class);
        getApplyCommandBinder().addBinding("AgentSettings").to(AuthProfileValidator.class).in(Singleton.class);
    }
}
