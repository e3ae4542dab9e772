/*
 * Wraps the file operations the package installer needs: creating parent directories, deleting,
 * moving, and setting a permission mode.
 */
package comm.asyncfile;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import com.google.inject.Inject;
import java.io.File;

public class FileSaverHelper {
   private final PathChecker pathChecker;
   private final FileOperationsApi dirOps;
   private final FileStoreApi fileOps;

   @Inject
   public FileSaverHelper(FileOperationsApi dirOps, FileStoreApi fileOps, PathChecker pathChecker) {
      this.dirOps = dirOps;
      this.fileOps = fileOps;
      this.pathChecker = pathChecker;
   }

   protected void createParentDirs(String path) {
      File file = new File(path);
      FileOperationsApi ops = this.dirOps;
      File parent = file.getParentFile();
      ops.makeDirectories(parent);
   }

   boolean deleteFile(File file) {
      return file.delete();
   }

   public boolean renameFile(String oldPath, File newFile) {
      return this.fileOps.moveTo(oldPath, newFile);
   }

   public void setPermissions(File file, int permission) {
      // The mode is applied only when the absolute path starts with one of PathChecker's allowed
      // prefixes; for any other path the call does nothing and reports nothing.
      if (this.pathChecker.isAllowedPath(file.getAbsolutePath())) {
         this.fileOps.setMode(file, permission);
      }

   }
}
