/*
 * Replaces the base delta-package-list processing for this device mode. Instead of parsing package
 * entries and saving descriptors locally, it serializes the whole message into a buffer and passes
 * the bytes to the profile service's installPackage. The package store, path, list builder and
 * descriptor factory only reach the base constructor.
 */
package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.serial.SerialBuffer;
import app.storage2.PathProvider;

import packager.PackageDescriptorFactory;
import packager.PackageStore;
import packager.PendingPackageListBuilder;

import java.io.IOException;

import net.quaritor.comm.DeltaPackageListMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.CommException;

import afw.cope.CopeService;

/**
 * The class {@code CopeManagedDeviceDeltaPackageListHandler} is an implementation of the {@link DeltaPackageListHandler} for Enterprise-Mode COPE device
 */
public class CopeManagedDeviceDeltaPackageListHandler extends DeltaPackageListHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopeManagedDeviceDeltaPackageListHandler.class);

    private final CopeService profileService;

    @Inject
    public CopeManagedDeviceDeltaPackageListHandler(MessageBus messageBus,
                                                    PackageStore packageManager,
                                                    PathProvider environment,
                                                    PendingPackageListBuilder publishPendingPackageList,
                                                    PackageDescriptorFactory packageDescriptorFactory,
                                                    CopeService profileService) {
        super(messageBus, packageManager, environment, publishPendingPackageList, packageDescriptorFactory);
        this.profileService = profileService;
    }

    /**
     * Unlike the base handle, this override sends no response, even for request messages.
     */
    @Override
    public void handle(DeltaPackageListMsg msg) throws CommException {
        // A fresh buffer is made for each message, so no data carries over between calls.
        SerialBuffer buffer = new SerialBuffer();
        try {
            // The bytes are forwarded only when store reports success. A false result drops the
            // message with no error.
            if (msg.store(buffer)) {
                profileService.installPackage(buffer.getData());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load message into buffer!", e);
            throw new CommException(e);
        }

    }
}
