/*
 * Guice module that binds the support SFTP uploader as the single DebugReportUploader and makes
 * JSchProvider a singleton, so the injector hands out one instance of each.
 */
package app.netinfo;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.support.sftp.DebugReportUploader;
import app.support.sftp.JSchProvider;
import app.support.sftp.SupportSftpUploader;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

@ManagedModes
@ModuleId("network")
public class NetworkModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DebugReportUploader.class).to(SupportSftpUploader.class).in(Singleton.class);
        bind(JSchProvider.class).in(Singleton.class);
    }
}
