/*
 * Guice configuration for the communication module that registers message handlers. Binary message
 * types are mapped to handler classes in the map supplied by the base class. Numeric message ids
 * are bound to singleton handler classes, and a location message provider is bound under id 35.
 * Each overridden hook calls super first, so these entries are added after the base bindings.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Singleton;

import app.download.FileRedirectMessageHandler;

import java.util.Map;

import net.quaritor.comm.handlers.AgentDeviceConfigHandler;
import net.quaritor.comm.handlers.DeltaPackageListHandler;

import app.location.LbsMessageHandler;

import comm.messages.BaseDataHandler;
import comm.messages.BinaryMessageType;
import comm.messages.BtDeviceStatsSender;
import comm.messages.BufferResetHandler;
import comm.messages.DataCollectionHandler;
import comm.messages.DataCollectionHandler2;
import comm.messages.DeviceStatsHandler;
import comm.messages.EncapsulatedMessageHandler;
import comm.messages.LocationMsg;

import app.modules.ModuleId;
import app.modules.ManagedModes;

import commconfig.CommunicationModule;

@ManagedModes
@ModuleId("comm")
public class GenericCommunicationModule extends CommunicationModule {

    @Override
    protected void configureBinaryMessageStrategies(Map<BinaryMessageType, Class<? extends BaseDataHandler>> binaryDataMessageStrategies) {
        // Map.put replaces any class already stored for the same binary type.
        binaryDataMessageStrategies.put(BinaryMessageType.BT_STATS_RECEIVED, DataCollectionHandler.class);
        binaryDataMessageStrategies.put(BinaryMessageType.BT_STATS_REQUEST, BtDeviceStatsSender.class);
        binaryDataMessageStrategies.put(BinaryMessageType.TEM_STATS_RECEIVED, DataCollectionHandler2.class);
        binaryDataMessageStrategies.put(BinaryMessageType.TEM_STATS_REQUEST, DeviceStatsHandler.class);
        binaryDataMessageStrategies.put(BinaryMessageType.BT_CERT_PFX, BufferResetHandler.class);
        binaryDataMessageStrategies.put(BinaryMessageType.MESSAGE_TRAIN, EncapsulatedMessageHandler.class);
    }

    protected void configureDeviceConfigHandler() {
        // Bound as a singleton, so one handler instance serves every message with id 23 in this
        // injector.
        getMessageHandlers().addBinding(23).to(AgentDeviceConfigHandler.class).in(Singleton.class);
    }

    protected void configureFileRedirectMessageHandler() {
        getMessageHandlers().addBinding(140).to(FileRedirectMessageHandler.class).in(Singleton.class);
    }

    @Override
    protected void configureMessageHandlers() {
        super.configureMessageHandlers();
        configurePackageMessageHandlers();
        configureDeviceConfigHandler();
        // Id 35 is also used by the location provider bound in configureMessageProviders.
        getMessageHandlers().addBinding(35).to(LbsMessageHandler.class).in(Singleton.class);
        configureFileRedirectMessageHandler();
    }

    @Override
    protected void configureMessageProviders() {
        super.configureMessageProviders();
        // No scope is given here, unlike the handlers, so Guice creates a new provider instance on
        // each injection.
        getMapBinderConfigureMessageProviders().addBinding(35).to(LocationMsg.class);
    }

    /**
     * Protected, like the other configure hooks, so a subclass can replace this binding.
     */
    protected void configurePackageMessageHandlers() {
        getMessageHandlers().addBinding(24).to(DeltaPackageListHandler.class).in(Singleton.class);
    }
}
