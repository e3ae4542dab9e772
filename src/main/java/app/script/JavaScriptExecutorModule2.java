/*
 * Binds JavaScriptCommandExecutor to JobScheduledScriptExecutor as a singleton through the Kotlin
 * binder, using the two TypeLiteral subclasses as key and target, for the annotated device model
 * and vendor group.
 */
package app.script;

import com.google.inject.Singleton;

import app.binding.KotlinBindingModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("javascript-executor")
public final class JavaScriptExecutorModule2 extends KotlinBindingModule {
    @Override
    public void configure() {
        getKotlinBinder().bind(new ExecutorTypeLiteral()).to(new ResultHandlerTypeLiteral()).in(Singleton.class);
    }
}
