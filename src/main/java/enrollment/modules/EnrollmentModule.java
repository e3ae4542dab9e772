/*
 * Default Guice bindings for enrollment. configure registers fixed bindings and calls three
 * package-visible hooks: bindKickoffService, bindDeviceState and bindEnrollmentHandler.
 * Device-specific subclasses override these hooks to swap single implementations and keep the
 * rest.
 */
package enrollment.modules;

import enrollment.screen.EnrollmentScreenRedirector;
import enrollment.screen.ScreenManager;

import enrollment2.ActivityLauncher;
import enrollment2.ActivityLifecycleListener;
import enrollment2.AgentEnrollmentHelper;
import enrollment2.BaseEnrollmentController;
import enrollment2.NoOpProvisionStateHandler;
import enrollment2.ProvisioningRequester;
import enrollment2.StatefulEnrollmentScreen;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentDialogPresenter;

@ManagedModes
@ModuleId("enrollment")
public class EnrollmentModule extends BaseBindingsModule {

    void bindKickoffService() {
        bind(EnrollmentDialogPresenter.class)
            .in(Singleton.class);
    }

    void bindEnrollmentHandler() {
        bind(ActivityLifecycleListener.class).to(ActivityLauncher.class);
    }

    @Override
    protected void configure() {
        bindKickoffService();
        bindDeviceState();
        // StatefulEnrollmentScreen and BaseEnrollmentController below link to
        // AgentEnrollmentHelper, so under this singleton scope both resolve to the same helper
        // instance.
        bind(AgentEnrollmentHelper.class).in(Singleton.class);
        bind(ScreenManager.class).to(EnrollmentScreenRedirector.class);
        bind(StatefulEnrollmentScreen.class).to(AgentEnrollmentHelper.class);
        bind(BaseEnrollmentController.class).to(AgentEnrollmentHelper.class);

        bindEnrollmentHandler();
    }

    void bindDeviceState() {
        // ManagedProfileEnrollmentModule replaces this binding with DefaultProvisioningRequester
        // and an extra receiver binding.
        bind(ProvisioningRequester.class).to(NoOpProvisionStateHandler.class).in(Singleton.class);
    }
}
