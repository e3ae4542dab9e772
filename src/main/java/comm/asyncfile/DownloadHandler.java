/*
 * Contract for a handler that accepts file block messages and can be cleared of its state.
 */
package comm.asyncfile;

import comm.messages.FileBlockMsg;

public interface DownloadHandler {
   void clear();

   void handle(FileBlockMsg message) throws DownloadException;
}
