/*
 * Implements the RandomAccessFileWriter operations by calling the matching SdCardFileApi method
 * with the file path. Each of open, sync2, writeAt and close becomes one remote call, and this
 * class holds no file handle of its own.
 */
package file.sdcard;

import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.FileNotFoundException;
import java.io.IOException;

import app.sdcard.SdCardFileApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.asyncfile.RandomAccessFileWriter;

/**
 * Forwards every file operation by path to SdCardFileApi. A RemoteException is logged; open and
 * writeAt then throw an IOException, the other methods return normally after a failed remote call.
 */
public class SdCardRandomAccessFile extends RandomAccessFileWriter {
    private static final Logger log = LoggerFactory.getLogger(SdCardRandomAccessFile.class);

    /**
     * Only the path identifies the file in each call, so the same path string must be used from
     * open through close.
     */
    private final SdCardFileApi remoteFileManager;

    @Inject
    public SdCardRandomAccessFile(final SdCardFileApi remoteFileManager) {
        this.remoteFileManager = remoteFileManager;
    }

    @Override
    public void close(String filePath) throws IOException {
        try {
            remoteFileManager.closeFile(filePath);
        } catch (RemoteException error) {
            log.error("error while close file ", error);
        }
    }

    @Override
    public void open(String filePath) throws FileNotFoundException {
        try {
            remoteFileManager.openFile(filePath);
        } catch (RemoteException error) {
            log.error("failed to create randomaccessfile ", error);
            // initCause is used because FileNotFoundException has no constructor that takes a
            // cause; the cast restores the type, since initCause returns Throwable.
            throw (FileNotFoundException) new FileNotFoundException("failed to create randomaccessfile").initCause(error);
        }
    }

    @Override
    public void sync2(String filePath) throws IOException {
        try {
            remoteFileManager.syncFile(filePath);
        } catch (RemoteException error) {
            log.error("error while sync ", error);
        }
    }

    @Override
    public void writeAt(final String filePath, final long pos, byte[] data, int offset, int length) throws IOException {
        try {
            remoteFileManager.writeFile(filePath, pos, data, offset, length);
        } catch (RemoteException ec) {
            log.error("failed to write block ", ec);
            // Unlike close and sync2, a failed remote write is rethrown as IOException and reaches
            // the caller.
            throw new IOException("failed to write block", ec);
        }
    }
}
