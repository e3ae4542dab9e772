/*
 * Handles incoming file block messages that are not responses, in three ways: streamed blocks are
 * saved into a content library item, non-streamed blocks whose packed header has every bit of 0xCA
 * set start an upload of a local file, and other blocks go to the download handler to be written.
 * Uploads read the file in SYNC_FILE_BLOCK_SIZE blocks from the requested block offset and send up
 * to 20 per call, the last as the response. Failed saves are answered with an empty block carrying
 * error 5. Download handler state is cleared on cancellation and on disconnect.
 */
package net.quaritor.comm.handlers;

import comm.asyncfile.DownloadException;
import comm.asyncfile.DownloadHandler;

import com.google.inject.Inject;

import app.content.ContentDownloadManager;
import app.content.ContentItem;
import app.content.ContentManager;

import contentlibrary.ContentLibraryVersionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.CommException;
import comm.messages.FileBlockMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.serial.SerialBuffer;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import app.storage2.PathProvider;

@Subscriber
public class FileBlockHandler extends MessageHandlerBase<FileBlockMsg> {
    /**
     * Bundle keys of the interrupted-download notice.
     */
    public static final String FILE_ID = "fileId";
    public static final String FILE_VERSION = "fileVersion";
    private static final Logger LOGGER = LoggerFactory.getLogger(FileBlockHandler.class);
    /**
     * Maximum number of blocks one upload call sends; the last of them goes out as the response.
     */
    private static final int UPLOAD_BATCH_BLOCKS = 20;
    /**
     * Milliseconds; a single send taking at least this long cuts the current batch short.
     */
    private static final int TOO_SLOW_TO_SEND = 1000;
    /**
     * Shared empty payload attached to every error reply.
     */
    private static final SerialBuffer EMPTY_BUFFER = new SerialBuffer();
    public final static String FILE_NAME = "fileName";
    public final static String STATE = "state";
    public final static String CURRENT_BLOCK = "current_block";
    public final static String TOTAL_BLOCKS = "total_blocks";
    public final static String BLOCK_SIZE = "block_size";
    public final static String CURRENT_SIZE = "current";
    public final static String TOTAL_SIZE = "total";
    public final static String PAYLOAD_DATA_SIZE = "payload";
    private final DownloadHandler asyncFileStorage;
    private final FileStoreApi fileSystem;
    private final FileOperationsApi fileCreator;
    private final ContentManager contentLibraryStorage;
    private final ContentDownloadManager contentDownloadManager;
    private final PathProvider environment;
    private final ContentLibraryVersionChecker contentLibraryUtils;

    @Inject
    public FileBlockHandler(
            final MessageBus messageBus,
            final FileStoreApi fileSystem,
            final FileOperationsApi fileCreator,
            final DownloadHandler asyncFileStorage,
            final ContentManager contentLibraryStorage,
            final ContentDownloadManager contentDownloadManager,
            final PathProvider environment,
            final ContentLibraryVersionChecker contentLibraryUtils) {
        super(messageBus);
        this.fileSystem = fileSystem;
        this.fileCreator = fileCreator;
        this.asyncFileStorage = asyncFileStorage;
        this.contentLibraryStorage = contentLibraryStorage;
        this.contentDownloadManager = contentDownloadManager;
        this.environment = environment;
        this.contentLibraryUtils = contentLibraryUtils;
    }

    private void contentBlockDownload(FileBlockMsg msg) throws IOException {
        // For streamed blocks the block length and block count fields carry the file id and
        // version of the content item.
        final int fileId = msg.getBlockLength();
        final int fileVersion = msg.getBlockCount();

        final ContentItem item = contentLibraryStorage.findByFileVersion(fileId, fileVersion);
        if (item == null) {
            LOGGER.error("Could not find fileId [{}] version [{}]", fileId, fileVersion);
            return;
        }

        // A download still marked in progress whose transfer is no longer active in the download
        // manager is treated as cancelled.
        if (item.isInProgress() && isItemCanceled(fileId, fileVersion)) {
            interruptDownload(msg, fileId, fileVersion);
            return;
        }

        final String fileName = item.getSystemPath();
        // When the content library version is not supported, the target file and its parent
        // folders are created before the block is handed over.
        if (!contentLibraryUtils.isSupportedVersion()) {
            final File file = new File(fileName);
            final File folder = file.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        }
        int errorCode;
        try {
            // The item's system path is set as the resolved name so the download handler writes to
            // it.
            msg.setResolvedName(fileName);
            asyncFileStorage.handle(msg);
            errorCode = 0; // success!
        } catch (DownloadException e) {
            LOGGER.error("Failed to save file", e);
            errorCode = 5;
        }

        if (errorCode != 0) {
            sendFileBlockError(msg, errorCode);
        }
    }

    private String getFileNameFromMessage(FileBlockMsg msg) {
        String fileName = msg.getFileName();

        // Flag bit 2 redirects the upload to a copy in the temp directory; for example "a.log"
        // becomes the temp directory string followed by "a.log.mtx.tmp".
        if ((msg.getFlags() & 2) != 0) {
            //add extension
            fileName = environment.getTmpDirectory() + fileName + ".mtx.tmp";
        }

        LOGGER.info("fileName={}", fileName);
        return fileName;
    }

    /**
     * Clears the download handler state, answers the block with error 5, then tells bus listeners
     * which file id and version were interrupted.
     */
    private void interruptDownload(FileBlockMsg msg, int fileId, int fileVersion) {
        asyncFileStorage.clear();
        sendFileBlockError(msg, 5);
        sendInterruptDownloadMsg(fileId, fileVersion);
    }

    private boolean isInsideTmpDirectory(String fileName) throws IOException {
        final String tmpDirectory = String.valueOf(environment.getTmpDirectory());
        // An empty temp directory setting accepts every path.
        if (tmpDirectory.isEmpty()) {
            return true;
        }
        // Both paths are canonicalized before the prefix test, so ".." segments and links are
        // resolved first.
        String base = new File(tmpDirectory).getCanonicalPath();
        // Restores the trailing separator that getCanonicalPath drops, when the configured
        // directory had one.
        if (tmpDirectory.endsWith(File.separator) && !base.endsWith(File.separator)) {
            base += File.separator;
        }
        return new File(fileName).getCanonicalPath().startsWith(base);
    }

    private boolean isItemCanceled(int fileId, int fileVersion) {
        return !contentDownloadManager.isDownloadActive(fileId, fileVersion);
    }

    private static boolean isTemporaryFile(String fileName) {
        return fileName.endsWith(".mtx.tmp");
    }

    private static int readBuffer(FileInputStream fis, byte[] ioBuffer) throws IOException {
        final int bytesRead = fis.read(ioBuffer);
        // End of stream (-1) becomes 0 so the caller sees a short read and finishes the upload.
        return bytesRead < 0 ? 0 : bytesRead;
    }

    private void sendFileBlockError(FileBlockMsg msg, int error) {
        msg.setBlockData(EMPTY_BUFFER);
        // The error code rides in the packed header of the same message.
        msg.setPackedHeader(error);
        sendResponse(msg);
    }

    private void sendInterruptDownloadMsg(int fileId, int fileVersion) {
        final MessageBundle bundle = new MessageBundle();
        bundle.putInt(FILE_ID, fileId);
        bundle.putInt(FILE_VERSION, fileVersion);
        messageBus.sendMessageAsync(Message2.create("net.quaritor.mobicontrol.file_download_interrupted", bundle));
    }

    private void uploadFile(String fileName, FileBlockMsg msg) throws IOException {
        int errorCode;
        boolean isTempFile = false;
        try (FileInputStream fis = new FileInputStream(fileName)) {
            final SerialBuffer buffer = new SerialBuffer();
            int currentOffset = msg.getOffsetValue();
            // The offset counts blocks, so starting at offset 3 skips 3 * SYNC_FILE_BLOCK_SIZE
            // bytes.
            final int bytesToSkip = currentOffset * SYNC_FILE_BLOCK_SIZE;
            long actualBytesSkipped = 0;
            while (actualBytesSkipped < bytesToSkip) {
                actualBytesSkipped += fis.skip(bytesToSkip - actualBytesSkipped);
            }
            final byte[] ioBuffer = new byte[SYNC_FILE_BLOCK_SIZE];
            // Counts down from 19 to 0, giving at most 20 blocks per call.
            int batchBlocks = UPLOAD_BATCH_BLOCKS - 1;
            errorCode = 0;
            while (batchBlocks >= 0 && errorCode == 0) {
                int bytesRead;
                try {
                    bytesRead = readBuffer(fis, ioBuffer);
                    // A short read marks the final block with RESULT_OK, which also ends the loop
                    // after that block is sent.
                    if (bytesRead < SYNC_FILE_BLOCK_SIZE) {
                        isTempFile = isTemporaryFile(fileName);
                        errorCode = FileBlockMsg.RESULT_OK;
                    }
                } catch (IOException e) {
                    // A read failure sends an empty block carrying error 5 and ends the loop.
                    errorCode = 5;
                    bytesRead = 0;
                }
                buffer.clear();
                buffer.writeBytesRange(ioBuffer, 0, bytesRead);
                msg.setBlockData(buffer);
                msg.setPackedHeader(errorCode);
                // Each block carries its own block index; the offset then moves on for the next
                // one.
                msg.setOffsetAlt(currentOffset++);
                final long startTime = System.currentTimeMillis();
                // Blocks before the last of the batch go out as plain messages; the final one is
                // the response to the request.
                if (batchBlocks > 0) {
                    sendMessage(msg);
                } else {
                    sendResponse(msg);
                }
                // After a send of 1000 ms or more, the batch is shortened so the next block is the
                // last: at batchBlocks 15 it is set to 1, then decremented to 0.
                if (batchBlocks > 1 && System.currentTimeMillis() - startTime >= TOO_SLOW_TO_SEND) {
                    batchBlocks = 1;
                }
                --batchBlocks;
            }
        } finally {
            // temp file
            if (isTempFile) {
                // The temp copy is deleted only after its final short block was read; an upload
                // that ends mid-file keeps it on disk.
                final File file = new File(fileName);
                file.delete();
            }
        }
    }

    /*package*/ void fileBlockDownload(FileBlockMsg fbMsg) {
        int errorCode;
        try {
            // Unlike contentBlockDownload, no resolved name is set here.
            asyncFileStorage.handle(fbMsg);
            errorCode = 0; // success!
        } catch (DownloadException e) {
            LOGGER.error("Failed to save file", e);
            errorCode = 5;
        }
        if (errorCode != 0) {
            sendFileBlockError(fbMsg, errorCode);
        }
    }

    /*package*/ void fileBlockInfoMsgUpload(FileBlockMsg fbMsg) throws IOException {
        final String fileName = getFileNameFromMessage(fbMsg);
        // A temp-flagged name that resolves outside the temp directory is dropped without any
        // reply.
        if ((fbMsg.getFlags() & 2) != 0 && !isInsideTmpDirectory(fileName)) {
            LOGGER.warn("File {} is outside the temporary directory, ignore", fileName);
            return;
        }

        final File uploadFile = new File(fileName);
        // Only the request at offset 0 copies the source to the temp name, so later batches read
        // the same copy, and only when the source is an existing regular file.
        if (fbMsg.getOffsetValue() == 0 && !fbMsg.getFileName().equalsIgnoreCase(fileName)) {
            final File inFIle = new File(fbMsg.getFileName());
            if (inFIle.exists() && inFIle.isFile()) {
                if (uploadFile.exists()) {
                    final File file = new File(fileName);
                    fileSystem.isDirectory(file);
                }
                fileCreator.copyFile(fbMsg.getFileName(), fileName);
            }
        }
        // Directories and missing files get no reply.
        if (uploadFile.isDirectory()) {
            LOGGER.info("Got file upload request for directory, ignore");
            return;
        }
        if (!uploadFile.exists()) {
            LOGGER.info("File {} does not exist, we cannot upload it", fileName);
            return;
        }
        uploadFile(fileName, fbMsg);
    }

    protected void handleInternal(FileBlockMsg fbMsg) throws CommException {
        try {
            if (fbMsg.isStreamed()) {
                contentBlockDownload(fbMsg);
            } else {
                // Every bit of the 0xCA mask must be set; a partial match is treated as a download
                // block.
                if ((fbMsg.getPackedHeader() & 0xCA) == 0xCA) {
                    fileBlockInfoMsgUpload(fbMsg);
                } else {
                    fileBlockDownload(fbMsg);
                }
            }
        } catch (IOException e) {
            throw new CommException(e);
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionChanged(Message2 msg) {
        // Only the "disconnected" action clears download handler state; other connection changes
        // are ignored.
        if ("disconnected".equals(msg.getAction())) {
            asyncFileStorage.clear();
        }
    }

    @Override
    public void handle(final FileBlockMsg fbMsg) throws CommException {
        // Messages flagged as responses are ignored.
        if (!fbMsg.isResponse()) {
            handleInternal(fbMsg);
        }
    }
}
