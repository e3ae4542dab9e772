/*
 * Registers four script commands and one apply command by keyword, each bound as a singleton.
 */
package packager;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

public abstract class PackagerModule extends BaseBindingsModule {

	@Override
	protected void configure() {
        getScriptCommandBinder().addBinding("installpackage").to(InstallPackageCommand2.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("abortpkg").to(AbortPackageCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("finishpkg").to(FinishPackageCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("__uninstallpackage").to(UninstallPackageCommand.class).in(Singleton.class);
	    // The apply keyword comes from the "package" constant, so renaming it changes the command
	    // users invoke.
	    getApplyCommandBinder().addBinding(InstallPackageCommand.PACKAGE_COMMAND).to(InstallPackageCommand.class).in(Singleton.class);
    }
}
