package net.quaritor.mobicontrol;

import com.google.inject.Singleton;

import app.download.FileRedirectMessageHandler;

import java.util.Map;

import net.quaritor.comm.handlers.AgentDeviceConfigHandler;
import net.quaritor.comm.handlers.DeltaPackageListHandler;

import app.location.LbsMessageHandler;
import comm.messages.BinaryMessageType;
import comm.messages.LocationMsg;

import app.modules.ModuleId;
import app.modules.ManagedModes;

import commconfig.CommunicationModule;

@ManagedModes
@ModuleId("comm")
public class GenericCommunicationModule extends CommunicationModule {

    protected void configureDeviceConfigHandler() {
        // The handler is singleton-scoped, so one instance serves every message with this code in
        // the injector.
        getMessageHandlers().addBinding(23).to(AgentDeviceConfigHandler.class).in(Singleton.class);
    }

    protected void configureFileRedirectMessageHandler() {
        getMessageHandlers().addBinding(140).to(FileRedirectMessageHandler.class).in(Singleton.class);
    }

    @Override
    protected void configureMessageHandlers() {
        // Base handlers are bound first. The codes added here must not clash with codes the base
        // module binds.
        super.configureMessageHandlers();
        configurePackageMessageHandlers();
        configureDeviceConfigHandler();
        // Code 35 is also bound as a message provider in configureMessageProviders.
        getMessageHandlers().addBinding(35).to(LbsMessageHandler.class).in(Singleton.class);
        configureFileRedirectMessageHandler();
    }

    @Override
    protected void configureMessageProviders() {
        super.configureMessageProviders();
        // Unscoped binding, so each lookup gets a new LocationMsg. This is unlike the singleton
        // handlers.
        getMapBinderConfigureMessageProviders().addBinding(35).to(LocationMsg.class);
    }

    protected void configurePackageMessageHandlers() {
        getMessageHandlers().addBinding(24).to(DeltaPackageListHandler.class).in(Singleton.class);
    }
}
