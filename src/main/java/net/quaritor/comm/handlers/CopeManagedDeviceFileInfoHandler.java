/*
 * Sends file-info messages for this device mode to the profile service as serialized bytes through
 * installPackage, and overrides only the internal handling step. The helper is passed to the base
 * class only.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.CommException;
import comm.messages.FileInfoMsg;

import afw.cope.CopeService;

/**
 * The class {@code CopeManagedDeviceFileInfoHandler} is an implementation of the {@link FileInfoHandler} for work-managed COPE device
 */
public class CopeManagedDeviceFileInfoHandler extends FileInfoHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceFileInfoHandler.class);

    private final CopeService profileService;

    @Inject
    public CopeManagedDeviceFileInfoHandler(MessageBus messageBus, FileInfoHandlerHelper helper, CopeService profileService) {
        super(messageBus, helper);
        this.profileService = profileService;
    }

    @Override
    protected void handleInternal(FileInfoMsg msg) throws CommException {
        SerialBuffer buffer = new SerialBuffer();
        try {
            // Forwarding depends on store returning true; otherwise nothing happens.
            if (msg.store(buffer)) {
                profileService.installPackage(buffer.getData());
            }
        } catch (IOException e) {
            // The IOException is logged and rethrown wrapped in a CommException.
            LOGGER.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }
    }
}
