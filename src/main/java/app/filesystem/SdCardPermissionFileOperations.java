/*
 * File store that applies file modes through the SD card helper for every path, whatever media it
 * is on. It inherits the move and delete routing of SdCardFileOperations.
 */
package app.filesystem;

import android.os.RemoteException;

import com.google.inject.Inject;

import app.util2.FileWrapperFactory;

import java.io.File;

import app.sdcard.SdCardFileApi;

import net.quaritor.mobicontrol.sdcard.SdCardManager;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.asyncfile.PathChecker;

public class SdCardPermissionFileOperations extends SdCardFileOperations {
   private static final Logger LOG = LoggerFactory.getLogger(SdCardPermissionFileOperations.class);
   /**
    * A separate reference to the helper, because the parent's field is private.
    */
   private final SdCardFileApi fileHelper;

   @Inject
   public SdCardPermissionFileOperations(SettingsStorage settingsStorage, SdCardFileApi fileHelper, SdCardManager sdCardManager, PathChecker pathChecker, FileWrapperFactory fileWrapperFactory) {
      super(settingsStorage, fileHelper, sdCardManager, pathChecker, fileWrapperFactory);
      this.fileHelper = fileHelper;
   }

   @Override
   public void setMode(File file, int mode) {
      String path = file.getAbsolutePath();

      try {
         boolean onPermissionApplied = this.fileHelper.setPermission(path, mode);
         // The helper's result is only logged, so a false result or a RemoteException gives the
         // caller no signal.
         LOG.debug("Permission granted={} for path:{}", onPermissionApplied, path);
      } catch (RemoteException exception) {
         LOG.error("Failed to grant permission:", exception);
      }

   }
}
