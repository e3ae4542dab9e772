/*
 * Contract for a per-file saver that is handed file block messages and can be stopped.
 */
package comm.asyncfile;

import comm.messages.FileBlockMsg;

public interface FileSaver {
   void save(FileBlockMsg message) throws DownloadException;

   void stop();
}
