/*
 * File store that sends moves and deletes on removable media or an allowed path to the SD card
 * helper, and falls back to FileStore otherwise. Errors from the mount check or the helper are
 * logged and never thrown to the caller.
 */
package app.filesystem;

import android.os.RemoteException;

import com.google.inject.Inject;

import app.util2.FileWrapperFactory;

import java.io.File;

import app.sdcard.SdCardFileApi;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.asyncfile.PathChecker;

import app.storage2.FileStore;

public class SdCardFileOperations extends FileStore {
   private static final Logger LOG = LoggerFactory.getLogger(SdCardFileOperations.class);
   private final SdCardFileApi fileHelper;
   private final SdCardManager sdCardManager;
   private final PathChecker pathChecker;

   @Inject
   public SdCardFileOperations(SettingsStorage settingsStorage, SdCardFileApi fileHelper, SdCardManager sdCardManager, PathChecker pathChecker, FileWrapperFactory fileWrapperFactory) {
      super(settingsStorage, fileWrapperFactory);
      this.fileHelper = fileHelper;
      this.sdCardManager = sdCardManager;
      this.pathChecker = pathChecker;
   }

   private boolean isOnRemovableMedia(File file) throws SdCardException {
      return this.sdCardManager.isMountRemovable(file) || this.pathChecker.isAllowedPath(file.getAbsolutePath());
   }

   @Override
   public boolean moveTo(String from, File to) {
      boolean isRenamed = false;

      try {
         // Only the destination decides the route, so a move from removable media to local storage
         // goes through the parent.
         if (this.isOnRemovableMedia(to)) {
            isRenamed = this.fileHelper.renameFile(from, to.getAbsolutePath());
         } else {
            isRenamed = super.moveTo(from, to);
         }
      } catch (RemoteException | SdCardException exception) {
         LOG.error("failed to rename file from {} to {} ", from, to.getAbsolutePath(), exception);
      }

      // False when the mount check or the helper threw.
      return isRenamed;
   }

   @Override
   public void deleteRecursively(File fileToDelete) {
      boolean isDeleted = false;

      try {
         if (this.isOnRemovableMedia(fileToDelete)) {
            isDeleted = this.fileHelper.deleteFile(fileToDelete.getAbsolutePath());
         } else {
            super.deleteRecursively(fileToDelete);
            // The parent returns nothing, so success is taken to mean the file no longer exists.
            isDeleted = !fileToDelete.exists();
         }
      } catch (RemoteException | SdCardException exception) {
         LOG.error("failed to delete file {} ", fileToDelete.getAbsolutePath(), exception);
      }
      // The outcome is only logged; callers cannot learn whether the delete worked.
      LOG.debug("deleted {}: {}", fileToDelete.getAbsolutePath(), isDeleted);
   }
}
