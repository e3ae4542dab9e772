/*
 * Compresses one file or directory tree into a new zip archive and answers the pending
 * remote-control request with the archive path or an error code. run() does nothing but cancel()
 * if the task is already cancelled; otherwise it compresses, sends one response and removes itself
 * from the registry. Compression needs read access to the source and write access to its parent,
 * takes a unique archive path from ZipUtils and walks the tree recursively. Free space is checked
 * before each file, and cancellation between buffer writes. Every failure becomes a numeric code,
 * and on failure ZipUtils.deleteFile is called with the archive path.
 */
package app.remotecontrol.filelist;

import app.agent2.StorageSpaceProvider;
import app.comm.ByteArrayUtils;
import app.comm.PocketComm;
import app.remotecontrol.RequestRegistry;
import app.remotecontrol.ResponseTask;
import app.util2.ErrorCodes;
import app.util2.FileUtils2;
import app.util2.StringUtils;
import app.util2.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ZipCompressionTask extends ResponseTask {
  private static final String ERROR_TAG = "Exception";
  private static final int BUFFER_SIZE = 8192;
  private static final Logger LOG = LoggerFactory.getLogger(ZipCompressionTask.class);

  // Implementation detail
  private final static class OutOfSpaceException extends IOException {
    /**
     * zipPath catches this subtype before ZipException and IOException, which is how a lack of
     * space is reported as 112 rather than as the generic code.
     */
    private static final String EXCEPTION_MESSAGE =
        "OutOfSpaceException is occurred due to low space";

    /**
     * The form without a cause comes from the check made before a file is added. The wrapping form
     * comes from writeEntry when an I/O error occurs while space is short.
     */
    OutOfSpaceException() {
      super(EXCEPTION_MESSAGE);
    }

    OutOfSpaceException(Throwable throwable) {
      super(EXCEPTION_MESSAGE, throwable);
    }
  }

  /**
   * Stays true until the first entry is fully written, and it is never reset. zipPath uses it to
   * report 150 for a ZipException raised before any entry exists. An example is an empty
   * directory, where closing ZipOutputStream throws because the archive has no entries.
   */
  private boolean noEntryWritten = true;
  private final StorageSpaceProvider diskSpace;
  private final String sourcePath;
  private final PocketComm resultSink;
  private final ByteArrayUtils resultBuilder;
  /**
   * Assigned by compressFile and then read by the space checks, the success payload and the
   * failure cleanup.
   */
  private String archivePath;

  ZipCompressionTask(StorageSpaceProvider diskSpace, RequestRegistry registry,
          PocketComm resultSink, ByteArrayUtils resultBuilder, String sourcePath) {
    super(registry, resultBuilder, resultSink);

    this.diskSpace = diskSpace;
    this.sourcePath = sourcePath;
    this.resultSink = resultSink;
    this.resultBuilder = resultBuilder;
  }

  /**
   * Compression errors of any Exception type are caught and turned into a code, so a response is
   * still built and sent. Only an IOException while building or sending the response is just
   * logged, and then no response goes out.
   */
  private void compressAndRespond() {
    int errorCode;
    try {
      if (StringUtils.isNullOrEmpty(sourcePath)) {
        errorCode = 87; // invalid parameter
      }
      else {
        File fileOrDir = new File(sourcePath);
        if (fileOrDir.exists()) {
          errorCode = compressFile(fileOrDir);
        }
        else {
          errorCode = 2; // file not found
        }
      }
    }
    catch (Exception e) {
      errorCode = ErrorCodes.codeFor(e);
      LOG.error(ERROR_TAG, e);
    }

    try {
      // The response reuses the request's transaction id and begins with the COMPRESS command
      // code. The archive path follows only on success.
      ByteArrayUtils rb = createResponse(resultBuilder.getTransactionId());
      if (errorCode == 0) {
        rb.getPayload().writeString(archivePath);
      }
      else {
        LOG.debug("Error in compression, error code: {}", errorCode);
        if (ZipUtils.deleteFile(archivePath)) {
          LOG.debug("Error in compression, file cleaned-up from path: {}", archivePath);
        }
      }
      rb.setErrorCode(errorCode);
      // Locking the shared sink keeps tasks that share it from sending at the same time.
      synchronized (resultSink) {
        resultSink.send(rb);
      }
    }
    catch (IOException e) {
      LOG.error("throws IOException", e);
    }
  }

  /**
   * Compares the free bytes in the archive's parent directory with the uncompressed length of the
   * file; equal values count as not enough.
   */
  private boolean hasEnoughSpace(FilePath filePath, File existingPath) {
    long diskSpace = this.diskSpace.getAvailableBytes(filePath.getParent());
    return diskSpace > (existingPath.length());
  }

  private static ByteArrayUtils createResponse(int transactionId) {
    ByteArrayUtils rb = new ByteArrayUtils(113, false);
    rb.setTransactionId(transactionId);
    rb.getPayload().writeInt(CompressionCommand.COMPRESS.getCode());
    return rb;
  }

  private int compressFile(File pathToCompress) {
    int errorCode;

    // The archive is written next to the source, so the source's parent directory must be writable
    // as well as the source readable.
    if (!pathToCompress.canRead() || !pathToCompress.getParentFile().canWrite()) {
      return 5; // access not permitted
    }
    else {
      String origPath = pathToCompress.getAbsolutePath();
      archivePath = ZipUtils.uniqueZipPath(origPath);
      errorCode = zipPath(origPath, archivePath);
    }
    return errorCode;
  }

  /**
   * The entry is started only after the source file opens, so an unopenable file adds no entry.
   * Cancellation is checked between 8 KiB chunks and surfaces as InterruptedIOException, which is
   * rethrown without the space check. Any other IOException is checked against free space again;
   * if space is now short, it becomes an OutOfSpaceException carrying the cause.
   */
  private void writeEntry(ZipOutputStream zos, ZipEntry zipEntry, String entryPath)
      throws IOException {
    try (BufferedInputStream bis =
        new BufferedInputStream(new FileInputStream(entryPath), BUFFER_SIZE)) {
      zos.putNextEntry(zipEntry);
      byte[] buffer = new byte[BUFFER_SIZE];
      int count = bis.read(buffer, 0, BUFFER_SIZE);
      while (count > 0) {
        if (isCancelled()) {
          throw new InterruptedIOException();
        }
        zos.write(buffer, 0, count);
        count = bis.read(buffer, 0, BUFFER_SIZE);
      }
      zos.closeEntry();

      // Set only after closeEntry succeeds, so a partly written entry does not count.
      noEntryWritten = false;
    }
    catch (InterruptedIOException e) {
      LOG.error(ERROR_TAG, e);
      throw e;
    }
    catch (IOException e) {
      FilePath zipPath = FilePath.of(archivePath);
      File fileToZip = new File(entryPath);
      if (!hasEnoughSpace(zipPath, fileToZip)) {
        throw new OutOfSpaceException(e);
      }
      else {
        LOG.error(ERROR_TAG, e);
        throw e;
      }
    }
  }

  /**
   * Entry names drop the source's parent directory. For /sdcard/docs, the parent /sdcard has
   * length 7, so the offset is 8 and /sdcard/docs/a.txt becomes docs/a.txt. try-with-resources
   * closes the stream inside the try, so a ZipException from that close is still caught below.
   */
  private int zipPath(String origPath, String archivePath) {
    int errorCode = 0;
    if (StringUtils.isNullOrEmpty(archivePath)) {
      errorCode = 2; // file not found
    }
    else {
      try (ZipOutputStream zos =
          new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archivePath)))) {
        File pathToCompress = new File(origPath);
        addToZip(zos, pathToCompress, pathToCompress.getParent().length() + 1);
      }
      catch (OutOfSpaceException e) {
        errorCode = 112; // not enough space
        LOG.error(ERROR_TAG, e);
      }
      catch (ZipException e) {
        LOG.error(ERROR_TAG, e);
        // With nothing written the code is 150; otherwise the exception goes through the generic
        // mapping.
        errorCode = noEntryWritten ? 150 : ErrorCodes.codeFor(e);
      }
      catch (IOException e) {
        LOG.error(ERROR_TAG, e);
        errorCode = ErrorCodes.codeFor(e);
      }
    }

    // If the source no longer exists afterwards, 2 replaces whatever code was computed, including
    // success.
    return new File(origPath).exists() ? errorCode : 2;
  }

  /**
   * Recurses into directories without writing directory entries, so empty subfolders are left out
   * of the archive. Each file's space check runs before its entry is started.
   */
  private void addToZip(ZipOutputStream zos, File folder, int parentPathLength)
      throws IOException {
    if (folder.isDirectory()) {
      File[] children = FileUtils2.listFilesOrEmpty(folder);
      for (File f : children) {
        addToZip(zos, f, parentPathLength);
      }
    }
    else {
      // FilePath is built from archivePath only to get its parent directory for the space query.
      FilePath zipPath = FilePath.of(archivePath);
      if (!hasEnoughSpace(zipPath, folder)) {
        throw new OutOfSpaceException();
      }
      String filePath = folder.getPath();
      ZipEntry zipEntry = ZipUtils.zipEntryFor(filePath.substring(parentPathLength), folder);
      writeEntry(zos, zipEntry, filePath);
    }
  }

  @Override
  public void run() {
    // A task cancelled before it starts calls cancel() and returns, so no response is sent and
    // removeFromRegistry is not reached on this path.
    if (isCancelled()) {
      cancel();
      return;
    }

    compressAndRespond();

    // Reached after compressAndRespond returns, whether compression succeeded, failed or the
    // response could not be sent.
    removeFromRegistry();
  }
}
