/*
 * For Google-detected AFW managed and COPE managed devices from Android N upward, keeps every
 * BaseScriptCommandModule command and adds "request_bug_report" under the same "script-command"
 * id.
 */
package app.script;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import afw.provisioning.RequestBugReportCommand;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@DetectorGroup(Vendor2.GOOGLE)
@VersionRange(min = Build.VERSION_CODES.N)
@ModuleId("script-command")
public class RequestBugReportModule extends BaseScriptCommandModule {

    @Override
    protected void configureCommands(MapBinder<String, CommandRunner> scriptCommandBinder) {
        // Inherited bindings are added first, so the new key must not repeat any name from the
        // Base, Common or Standard tables.
        super.configureCommands(scriptCommandBinder);
        scriptCommandBinder.addBinding("request_bug_report").to(RequestBugReportCommand.class).in(Singleton.class);
    }

}
