/*
 * Binds IconStateListener to one shared SplashIconController for managed modes from Lollipop on,
 * so every injection point that shows or hides the icon drives the same instance.
 */
package app.agent;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@ModuleId("agent-icon-state")
public class AgentIconStateModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IconStateListener.class)
                .to(SplashIconController.class)
                .in(Singleton.class);
    }
}
