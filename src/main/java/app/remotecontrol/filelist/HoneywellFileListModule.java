/*
 * Guice module for Honeywell devices on Android P or later. It replaces the base binding so
 * FileLister resolves to the StorageFileLister singleton, which adds the storage and IPSM
 * expectations.
 */
package app.remotecontrol.filelist;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.VersionRange;
import app.policy.Vendor2;

@VersionRange(min = Build.VERSION_CODES.P)
@DetectorGroup(Vendor2.HONEYWELL)
@ModuleId("remote-control-file-list")
public class HoneywellFileListModule extends BaseFileListModule {
  @Override
  protected void configure() {
    bind(FileLister.class).to(StorageFileLister.class).in(Singleton.class);
  }
}
