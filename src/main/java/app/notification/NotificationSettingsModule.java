/*
 * Base Guice module for notification settings. configure runs the parent bindings, then the
 * subclass's extras, and then registers the settings command under its key in the script command
 * map.
 */
package app.notification;

import app.modules.BaseBindingsModule;

abstract class NotificationSettingsModule extends BaseBindingsModule {

    abstract void configureExtras();

    void bindScriptCommand() {
        getScriptCommandBinder()
                .addBinding(NotificationSettingsCommand.SETTINGS_CHANGE_COMMAND)
                .to(NotificationSettingsCommand.class);
    }

    @Override
    protected void configure() {
        super.configure();
        configureExtras();

        bindScriptCommand();
    }

}
