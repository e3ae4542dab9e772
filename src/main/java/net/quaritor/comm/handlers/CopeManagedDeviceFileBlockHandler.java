/*
 * Sends file-block messages for this device mode to the profile service instead of processing them
 * locally: handleInternal serializes each message and passes the bytes to installPackage. The
 * download, content, file-store and version-checker collaborators are taken only to build the base
 * class.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import java.io.IOException;

import app.storage2.PathProvider;
import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.CommException;
import comm.messages.FileBlockMsg;

import comm.asyncfile.DownloadHandler;

import contentlibrary.ContentLibraryVersionChecker;

import app.content.ContentDownloadManager;
import app.content.ContentManager;

import afw.cope.CopeService;

/**
 * The class {@code CopeManagedDeviceFileBlockHandler} is an implementation of the {@link FileBlockHandler} for Enterprise-Mode COPE device
 */
public class CopeManagedDeviceFileBlockHandler extends FileBlockHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceFileBlockHandler.class);

    /**
     * The only collaborator this subclass uses itself.
     */
    private final CopeService profileService;

    @Inject
    public CopeManagedDeviceFileBlockHandler(MessageBus messageBus, FileStoreApi fileStore, FileOperationsApi fileOperationsApi, DownloadHandler downloadHandler,
                                     ContentManager contentManager, CopeService profileService, ContentDownloadManager contentDownloadManager, PathProvider environment, ContentLibraryVersionChecker contentLibraryVersionChecker) {
        super(messageBus, fileStore, fileOperationsApi, downloadHandler, contentManager, contentDownloadManager, environment, contentLibraryVersionChecker);
        this.profileService = profileService;
    }

    @Override
    protected void handleInternal(FileBlockMsg msg) throws CommException {
        SerialBuffer buffer = new SerialBuffer();
        try {
            // When store returns false, forwarding is skipped without error.
            if (msg.store(buffer)) {
                profileService.installPackage(buffer.getData());
            }
        } catch (IOException e) {
            // Logged with its cause, then wrapped so callers see the comm exception type.
            LOGGER.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }

    }
}
