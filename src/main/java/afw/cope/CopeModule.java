/*
 * Guice module for the plain managed-profile model from Android O, under the "cope" module id. It
 * keeps both base hooks, so the profile controller is unsupported and plugin installs are no-ops,
 * and it binds the message, debug-report, state and event callbacks to logging implementations,
 * where CopeProfileModule binds the same keys to implementations that forward or apply them.
 */
package afw.cope;

import android.os.Build;

import com.google.inject.Singleton;

import agent.messaging.BooleanCallback;
import agent.messaging.CopeActionExecutor;
import agent.messaging.CopeServiceBinder;
import agent.messaging.DeviceAdminServiceBinder;
import agent.messaging.LoggingDebugReportManager;
import agent.messaging.LoggingEventMessageHandler;
import agent.messaging.LoggingMessageHandler;
import agent.messaging.MessageDispatcher;
import agent.messaging.MessageHandler;
import agent.messaging.NamedBytesCallback;
import agent.messaging.CopeEventFilter;

import app.cope.CopeStateHandler;
import app.cope.LoggingStateHandler;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cope")
public class CopeModule extends CopeModuleBase {

    @Override
    protected void configure() {
        // Neither hook is overridden here, so CopeProfileManager.setAffiliationId throws for this
        // model.
        super.configure();

        // CopeServiceBinder is made a singleton before DeviceAdminServiceBinder is linked to it,
        // so both keys share one instance.
        bind(CopeActionExecutor.class).in(Singleton.class);
        bind(CopeServiceBinder.class).in(Singleton.class);
        bind(DeviceAdminServiceBinder.class).to(CopeServiceBinder.class).in(Singleton.class);

        bind(NamedBytesCallback.class).to(LoggingMessageHandler.class);
        bind(MessageHandler.class).to(MessageDispatcher.class);
        bind(BooleanCallback.class).to(LoggingDebugReportManager.class);
        bind(CopeStateHandler.class).to(LoggingStateHandler.class).in(Singleton.class);
        bind(CopeEventFilter.class).to(LoggingEventMessageHandler.class);
    }
}
