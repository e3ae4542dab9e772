/*
 * Subclass of the base module that keeps the same module id and is annotated for the
 * AFW_COPE_MANAGED_DEVICE recipe group with a minimum of Build.VERSION_CODES.O.
 */
package app.messagebox;

import android.os.Build;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;

import com.google.inject.Singleton;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("message-box-manager")
public class MessageBoxManagerModule extends BaseMessageBoxModule {
    @Override
    protected void configure() {
        // super.configure() is not called, so LoggingMessageBoxManager is the only
        // MessageBoxManager binding this module makes.
        bind(MessageBoxManager.class).to(LoggingMessageBoxManager.class).in(Singleton.class);
    }
}
