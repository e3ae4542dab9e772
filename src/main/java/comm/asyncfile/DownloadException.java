/*
 * Checked exception that wraps a cause together with an integer error code, which getDSError
 * returns.
 */
package comm.asyncfile;

public class DownloadException extends Exception {
   private final int errorCode;

   public DownloadException(Throwable e, int errorCode) {
      super(e);
      this.errorCode = errorCode;
   }

   public int getDSError() {
      return this.errorCode;
   }
}
