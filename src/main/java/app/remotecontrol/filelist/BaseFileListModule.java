/*
 * Default Guice module for the file list: it binds FileLister to itself as a singleton, so the
 * injector builds it through its @Inject constructor.
 */
package app.remotecontrol.filelist;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("remote-control-file-list")
public class BaseFileListModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(FileLister.class).in(Singleton.class);
  }
}
