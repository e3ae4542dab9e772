/*
 * Diverts directory-info messages for this device mode to the profile service. In place of the
 * base class's handling, the message is serialized into a buffer and the raw bytes are passed to
 * installPackage. The storage, settings and file collaborators only reach the base constructor.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import java.io.IOException;

import app.storage2.FileOperationsApi;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.CommDirectoryInfo;
import comm.messages.CommException;

import app.agent2.StorageSpaceProvider;

import afw.cope.CopeService;

/**
 * The class {@code CopeManagedDeviceDirectoryInfoHandler} is an implementation of the {@link DirectoryInfoHandler} for Enterprise-Mode COPE device
 */
public class CopeManagedDeviceDirectoryInfoHandler extends DirectoryInfoHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceDirectoryInfoHandler.class);

    private final CopeService profileService;

    @Inject
    public CopeManagedDeviceDirectoryInfoHandler(MessageBus messageBus,
                                                 StorageSpaceProvider storageSpaceProvider,
                                                 SettingsStorage settingsStorage,
                                                 CopeService profileService,
                                                 FileOperationsApi fileOperationsApi) {
        super(messageBus, storageSpaceProvider, settingsStorage, fileOperationsApi);
        this.profileService = profileService;
    }

    @Override
    public void handle(CommDirectoryInfo msg) throws CommException {
        // A new buffer is made for each call.
        SerialBuffer buffer = new SerialBuffer();
        try {
            // Only a successful store forwards data. On false, the message is dropped with no
            // error and no response.
            if (msg.store(buffer)) {
                profileService.installPackage(buffer.getData());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }

    }
}
