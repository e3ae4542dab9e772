/*
 * Adds the ftp and httpget names to the shared script command map on configure, each bound as a
 * singleton to its download command class, so scripts can invoke downloads by these names.
 */
package app.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.download.HttpGetCommand;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.support.sftp.FtpCommand;

@ManagedModes
@ModuleId("download_manager")
public class DownloadManagerModule extends BaseBindingsModule {

    protected void bindDownloadCommands(final MapBinder<String, CommandRunner> binder) {
        binder.addBinding("ftp").to(FtpCommand.class).in(Singleton.class);
        binder.addBinding("httpget").to(HttpGetCommand.class).in(Singleton.class);
    }

    @Override
    public void configure() {
        bindDownloadCommands(getScriptCommandBinder());
    }
}
