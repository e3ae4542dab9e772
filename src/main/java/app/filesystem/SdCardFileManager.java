/*
 * File operations that send work on removable media or an allowed path to the SD card helper, and
 * everything else to FileOperations. makeDirectories reports failure as false, while copyFile
 * turns errors from the helper and the mount check into an IOException.
 */
package app.filesystem;

import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import app.sdcard.SdCardFileApi;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.storage2.FileOperations;
import app.storage2.FileStoreApi;

import comm.asyncfile.PathChecker;

public class SdCardFileManager extends FileOperations {
   private static final Logger LOG = LoggerFactory.getLogger(SdCardFileManager.class);
   private final SdCardFileApi fileHelper;
   private final SdCardManager sdCardManager;
   private final PathChecker fileSystemChecker;

   @Inject
   public SdCardFileManager(FileStoreApi fileStore, SdCardFileApi fileHelper, SdCardManager sdCardManager, PathChecker fileSystemChecker) {
      super(fileStore);
      this.fileHelper = fileHelper;
      this.sdCardManager = sdCardManager;
      this.fileSystemChecker = fileSystemChecker;
   }

   private boolean isOnRemovableMedia(File file) throws SdCardException {
      // A removable mount short-circuits the path check, so isAllowedPath is asked only about
      // other files.
      return this.sdCardManager.isMountRemovable(file) || this.fileSystemChecker.isAllowedPath(file.getAbsolutePath());
   }

   @Override
   public boolean makeDirectories(File folderToCreate) {
      // Stays false when the mount check or the helper call throws; the error is logged, not
      // rethrown.
      boolean created = false;

      try {
         if (this.isOnRemovableMedia(folderToCreate)) {
            created = this.fileHelper.createFolder(folderToCreate.getAbsolutePath());
         } else {
            created = super.makeDirectories(folderToCreate);
         }
      } catch (RemoteException | SdCardException exception) {
         LOG.error("failed to create folder {} ", folderToCreate.getAbsolutePath(), exception);
      }

      return created;
   }

   @Override
   public void copyFile(String sourceFile, String destinationFile) throws IOException {
      try {
         // The helper is used if either side is on removable media; the parent copies only when
         // both are local. If the source check throws, the destination is never checked.
         if (!this.isOnRemovableMedia(new File(sourceFile)) && !this.isOnRemovableMedia(new File(destinationFile))) {
            super.copyFile(sourceFile, destinationFile);
         } else {
            this.fileHelper.copyFile(sourceFile, destinationFile);
         }
      } catch (RemoteException | SdCardException exception) {
         LOG.error("failed to copy source file {} to destination file {}", sourceFile, destinationFile, exception);
         // Keeps the original exception as the cause, so callers see a single IOException type.
         throw new IOException(exception.getMessage(), exception);
      }
   }
}
