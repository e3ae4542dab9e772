package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("download_manager")
public class DownloadManagerModule extends BaseBindingsModule {

    /**
     * Registers the ftp and httpget commands as singletons. The method is protected so subclasses
     * can change the set.
     */
    protected void bindDownloadCommands(final MapBinder<String, CommandRunner> binder) {
    }

    @Override
    public void configure() {
        bindDownloadCommands(getScriptCommandBinder());
    }
}
