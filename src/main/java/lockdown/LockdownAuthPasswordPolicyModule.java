/*
 * Binds LockdownAuthPasswordPolicyProcessor to a single NoopLockdownAuthPasswordPolicyProcessor,
 * so every injected user of that processor gets the no-op implementation; its ManagedModes
 * annotation lists no modes.
 */
package lockdown;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import net.quaritor.mobicontrol.auth.LockdownAuthPasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.NoopLockdownAuthPasswordPolicyProcessor;

@ManagedModes
@ModuleId("lockdown-auth-password-policy")
public final class LockdownAuthPasswordPolicyModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(LockdownAuthPasswordPolicyProcessor.class)
                .to(NoopLockdownAuthPasswordPolicyProcessor.class)
                .in(Singleton.class);
    }
}
