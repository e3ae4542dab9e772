/*
 * Fills a directory info message with the free space of its resolved base path and a file listing
 * chosen by the query type, then replies if the message was a request. A missing base path is
 * created before free space is read; if it still is not a directory, the reported free space stays
 * 1. Listings build FileInfo entries through the settings storage, either by scanning the
 * directory or by rechecking the files the message already names.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import listing.FileListing;

import app.messagebus.MessageBus;

import comm.messages.CommDirectoryInfo;
import comm.messages.CommException;
import comm.messages.FileInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.SettingsStorage;

import app.storage2.FileOperationsApi;

import app.agent2.StorageSpaceProvider;

import app.util2.FileUtils2;

/**
 * Handles directory info requests: reports the free space and the items in the directory.
 */
public class DirectoryInfoHandler extends MessageHandlerBase<CommDirectoryInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DirectoryInfoHandler.class);
    private final StorageSpaceProvider freeSpaceChecker;
    private final SettingsStorage settingsStorage;
    private final FileOperationsApi fileCreator;

    @Inject
    public DirectoryInfoHandler(final MessageBus messageBus, final StorageSpaceProvider freeSpaceChecker, final SettingsStorage settingsStorage,
                                final FileOperationsApi fileCreator) {
        super(messageBus);
        this.freeSpaceChecker = freeSpaceChecker;
        this.settingsStorage = settingsStorage;
        this.fileCreator = fileCreator;
    }

    /**
     * Returns true when the path is already a directory, when makeDirectories reports success, or
     * when the path is a directory after that call returned false.
     */
    private boolean directoryIsNotExistCreateDirectories(String resolvedBasePath) {
        final File dir = new File(resolvedBasePath);
        boolean exists = ((dir.exists() && dir.isDirectory()) || fileCreator.makeDirectories(dir)) || dir.isDirectory();

        return exists;
    }

    private FileListing getAllFilesAndFoldersInDirectory(final String directory) {
        final FileListing fileListing = new FileListing(directory);
        final File dir = new File(directory);
        File[] allFiles = null;
        // listFiles can also return null, for example on an I/O error, which leaves the listing
        // empty.
        if (dir.exists() && dir.isDirectory()) {
            allFiles = dir.listFiles();
        } else {
            allFiles = null;
        }

        if (allFiles != null) {
            for (File file : allFiles) { // list all files only if the directory exists
                // The directory is known to exist here, so this reduces to whether each entry is
                // readable; unreadable entries are skipped.
                boolean dirpermission = !dir.exists() || (dir.exists() && file.canRead());
                if (dirpermission) {
                    fileListing.addFile(FileInfo.fromPath(file.getAbsolutePath(), settingsStorage));
                }
            }
        }
        return fileListing;
    }

    List<FileInfo> getFileList(CommDirectoryInfo directoryInfoMsg) {
        return directoryInfoMsg.getFiles();
    }

    FileListing handleQueryFiles(String directory, List<FileInfo> files) {
        final FileListing fileListing = new FileListing(directory);
        for (FileInfo file : files) {
            File f = file.getFile();
            // Entries that do not exist are kept, so a queried missing file is still reported
            // back; only existing unreadable ones are dropped.
            boolean dirpermission = !f.exists() || (f.exists() && f.canRead());
            if (dirpermission) {
                //if the file exists, then file has permissions
                fileListing.addFile(FileInfo.fromPath(file.getFullPath(), settingsStorage));
            }
        }
        return fileListing;
    }

    @Override
    public void handle(final CommDirectoryInfo directoryInfoMsg) throws CommException {
        final String resolvedBasePath = FileUtils2.withTrailingSeparator(directoryInfoMsg.getResolvedBasePath());
        // The free space travels in the timestamp field of the message.
        long freeSpace = 1;
        if (directoryIsNotExistCreateDirectories(resolvedBasePath)) {
            freeSpace = freeSpaceChecker.getAvailableBytes(resolvedBasePath);
        }
        directoryInfoMsg.setTimestamp(freeSpace);

        LOGGER.warn("the free space in {} is: {}", resolvedBasePath, freeSpace);

        // Query types 0 and 3 both list the whole directory with setFileListAndType; 2 and 5 only
        // recheck the listed files with setFileList; any other type is logged, leaves the list
        // unchanged and still gets a reply.
        switch (directoryInfoMsg.getQueryType()) {
            case 0:
                directoryInfoMsg.setFileListAndType(getAllFilesAndFoldersInDirectory(resolvedBasePath));
                break;
            case 5:
            case 2:
                List<FileInfo> files = getFileList(directoryInfoMsg);
                directoryInfoMsg.setFileList(handleQueryFiles(resolvedBasePath, files));
                break;
            case 3:
                directoryInfoMsg.setFileListAndType(getAllFilesAndFoldersInDirectory(resolvedBasePath));
                break;
            default:
                LOGGER.error("Branch in message {} is NOT implemented", directoryInfoMsg);
        }

        if (directoryInfoMsg.isRequest()) {
            sendResponse(directoryInfoMsg);
        }
    }
}
