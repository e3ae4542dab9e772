/*
 * Binds AlveVelManager to the AlarmManager-based AlveVelAlarmScheduler as a singleton, so every
 * injection shares one scheduler.
 */
package alvevel;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("alvevel_policy")
public class AlveVelPolicyModule extends AlveVelBaseModule {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindPolicyManager() {
        bind(AlveVelManager.class)
                .to(AlveVelAlarmScheduler.class)
                .in(Singleton.class);
    }
}
