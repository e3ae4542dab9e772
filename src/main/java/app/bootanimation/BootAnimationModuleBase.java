/*
 * Shared Guice setup for boot animation modules: configure runs the parent setup, has the subclass
 * bind its setter, then registers SetBootAnimationCommand by name.
 */
package app.bootanimation;

import app.modules.BaseBindingsModule;

abstract class BootAnimationModuleBase extends BaseBindingsModule {

    /**
     * Binds boot animation setter class
     */
    protected abstract void bindSetter();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configure() {
        super.configure();
        bindSetter();
        getScriptCommandBinder().addBinding(SetBootAnimationCommand.COMMAND_NAME).to(SetBootAnimationCommand.class);
    }
}
