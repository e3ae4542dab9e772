/*
 * Abstract Guice module that assembles the messaging layer. It registers integer-keyed message
 * classes and their handlers in two MapBinders, binds an unmodifiable map of binary-message
 * handler classes that a subclass fills in, and binds the settings, sender, parser, connection,
 * proxy and cipher services. configure() drives all of it, and the protected bind and configure
 * methods are hooks a subclass can override to swap one piece. Both maps use the same integer
 * keys, so key 30 pairs FileInfoMsg with FileInfoHandler.
 */
package commconfig;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.agent.ConnectionController;
import app.agent.ServerConnection;

import communication.DeviceCommunicationManager;
import communication.PermanentWakeLockManager;
import communication.ProcessJobsManager;

import tunnel.WireMessageDecoder;
import tunnel.WireMessageParser;

import app.content.ContentRequestHandler;

import app.serial.BufferCipher;
import app.crypto.BufferCipherImpl;

import app.modules.BaseBindingsModule;

import connectivity.ConnectivityChecker;

import net.quaritor.comm.handlers.BinaryMessageHandler;
import net.quaritor.comm.handlers.ContentSyncHandler;
import net.quaritor.comm.handlers.DeviceGeneralReqMessageHandler;
import net.quaritor.comm.handlers.DeviceInfoHandler;
import net.quaritor.comm.handlers.DirectoryInfoHandler;
import net.quaritor.comm.handlers.ErrorMessageHandler;
import net.quaritor.comm.handlers.FileBlockHandler;
import net.quaritor.comm.handlers.FileInfoHandler;
import net.quaritor.comm.handlers.MobicontrolRawBufferHandler;
import net.quaritor.comm.handlers.PulseHandler;
import net.quaritor.comm.handlers.ScriptHandler;
import net.quaritor.comm.CommMsg;
import net.quaritor.comm.DeltaPackageListMsg;
import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.comm.RemoteControlMsg;
import net.quaritor.comm.CommScriptMsg;

import comm.messages.BaseDataHandler;
import comm.messages.BinaryMessage;
import comm.messages.BinaryMessageType;
import comm.messages.CommContentSyncMsg;
import comm.messages.CommDevConfigMsg;
import comm.messages.CommMessageSender;
import comm.messages.CommDeviceInfoMsg;
import comm.messages.CommDirectoryInfo;
import comm.messages.CommErrorMsg;
import comm.messages.ConnectionInfoMessage;
import comm.messages.ContentBlockMsg;
import comm.messages.ContentInfoMsg;
import comm.messages.DirectoryRequestMsg;
import comm.messages.FileBlockMsg;
import comm.messages.FileInfoMsg;
import comm.messages.FileListMsg;
import comm.messages.MessageHandler;
import comm.messages.PulseMessage;
import comm.messages.RawBufferHandler;

import device.snapshot.AuthenticationEncoder;

import proxy2.ApnProxyLoader;
import proxy2.ProxyResolver;
import proxy2.WifiProxyLoader;

import app.accounts.ConnectionSettings2;
import app.accounts.EnrollmentSettings;
import app.accounts.InternalModeSettings;

/**
 * Communication module configures the comm module
 */
public abstract class CommunicationModule extends BaseBindingsModule {
	/**
	 * Message-class binder keyed by integer message type; it is created in
	 * configureMessageProviders() and is null until then.
	 */
	private MapBinder<Integer, CommMsg> mCommMsgMapBinder;
	/**
	 * Handler binder that uses the same integer keys as the message binder; it is assigned at the
	 * start of configureMessageHandlers(), before any handler is added.
	 */
	private MapBinder<Integer, MessageHandler<? extends CommMsg>> messageHandlers;

	/**
	 * Bind the comm manager object.
	 */
	protected void bindCommunicationManager() {
		// The fully qualified name selects communication.ConnectionController, a different type
		// from the imported app.agent.ConnectionController bound in bindConnectivityManager().
		bind(communication.ConnectionController.class).to(DeviceCommunicationManager.class).in(Singleton.class);
	}

    protected void bindConnectivityManager() {
        bind(ServerConnection.class).to(ConnectionController.class).in(Singleton.class);
    }

	/**
	 * Bind the outgoing message sender.
	 */
	protected void bindOutgoingConnection() {
		// This is an untargeted binding: CommMessageSender is built from its own class and shared.
		bind(CommMessageSender.class).in(Singleton.class);
	}

	@Override
	protected void configure() {
		// This runs before configureMessageProviders(), so getMapBinderConfigureMessageProviders()
		// still returns null inside configureMessageHandlers() and its hooks.
		configureMessageHandlers();
		configureMessageProviders();

        // The subclass hook fills this map before it is bound. A later put for the same
        // BinaryMessageType replaces the earlier class.
        Map<BinaryMessageType, Class<? extends BaseDataHandler>> binaryMessageStrategies = new HashMap<>();
		configureBinaryMessageStrategies(binaryMessageStrategies);
		// The TypeLiteral keeps the generic map type as the binding key. Only an unmodifiable view
		// is bound, so code that injects the map cannot change the strategies.
		bind(new TypeLiteral<Map<BinaryMessageType, Class<? extends BaseDataHandler>>>() {
		}).toInstance(Collections.unmodifiableMap(binaryMessageStrategies));

		bind(ConnectionSettings2.class).in(Singleton.class);

		bind(EnrollmentSettings.class).in(Singleton.class);
        bind(InternalModeSettings.class).in(Singleton.class);
        bind(RawBufferHandler.class).to(MobicontrolRawBufferHandler.class).in(Singleton.class);

		bindOutgoingConnection();

		// No scope is given here, so unless WireMessageDecoder declares one, each injection gets a
		// new decoder.
		bind(WireMessageParser.class).to(WireMessageDecoder.class);

		bindCommunicationManager();
		bind(ConnectivityChecker.class).in(Singleton.class);

		bind(ProcessJobsManager.class).in(Singleton.class);

		bind(PermanentWakeLockManager.class).in(Singleton.class);

		bind(ProxyResolver.class).in(Singleton.class);
		bind(ApnProxyLoader.class).in(Singleton.class);
		bind(WifiProxyLoader.class).in(Singleton.class);
		// BufferCipher is also left unscoped, unlike the singleton services around it.
		bind(BufferCipher.class).to(BufferCipherImpl.class);

		bind(AuthenticationEncoder.class);

		bindConnectivityManager();
	}

    /**
	 * Register the File Info handlers.
	 */
	protected void configureFileMessageHandlers() {
		// Default file handlers are registered under keys 31, 30 and 25. An override replaces all
		// three and can reach the binder through getMessageHandlers(), which is already set when
		// this runs.
		messageHandlers.addBinding(31).to(DirectoryInfoHandler.class).in(Singleton.class);
		messageHandlers.addBinding(30).to(FileInfoHandler.class).in(Singleton.class);
		messageHandlers.addBinding(25).to(FileBlockHandler.class).in(Singleton.class);
	}

    /**
     * Guice's MapBinder rejects a key bound twice unless duplicates are permitted. An override or
     * subclass must therefore not re-add a key registered here.
     */
    protected void configureMessageHandlers() {
		// This must come before the hook call below, because an override reaches the binder only
		// through getMessageHandlers().
		messageHandlers = getCommMessageHandlerBinder();
		configureFileMessageHandlers();
		messageHandlers.addBinding(22).to(DeviceInfoHandler.class).in(Singleton.class);
		messageHandlers.addBinding(28).to(ScriptHandler.class).in(Singleton.class);
		messageHandlers.addBinding(21).to(ErrorMessageHandler.class).in(Singleton.class);
		messageHandlers.addBinding(3).to(PulseHandler.class).in(Singleton.class);
		messageHandlers.addBinding(80).to(ContentRequestHandler.class).in(Singleton.class);
		messageHandlers.addBinding(81).to(ContentSyncHandler.class).in(Singleton.class);
		messageHandlers.addBinding(33).to(BinaryMessageHandler.class).in(Singleton.class);
		messageHandlers.addBinding(38).to(DeviceGeneralReqMessageHandler.class).in(Singleton.class);
	}
								

	/**
	 * Populate the comm messages map binder.
	 */
	protected void configureMessageProviders() {
		// Message classes carry no scope, so each lookup yields a new instance unless the class
		// declares one. Keys 23, 1, 24, 34, 100, 82 and 140 get a message class here but no
		// handler in this class.
		mCommMsgMapBinder = MapBinder.newMapBinder(binder(), Integer.class, CommMsg.class);
		mCommMsgMapBinder.addBinding(23).to(CommDevConfigMsg.class);
		mCommMsgMapBinder.addBinding(22).to(CommDeviceInfoMsg.class);
		mCommMsgMapBinder.addBinding(1).to(ConnectionInfoMessage.class);
		mCommMsgMapBinder.addBinding(28).to(CommScriptMsg.class);
		mCommMsgMapBinder.addBinding(24).to(DeltaPackageListMsg.class);
		mCommMsgMapBinder.addBinding(34).to(DirectoryRequestMsg.class);
		mCommMsgMapBinder.addBinding(33).to(BinaryMessage.class);
		mCommMsgMapBinder.addBinding(100).to(RemoteControlMsg.class);
		mCommMsgMapBinder.addBinding(25).to(FileBlockMsg.class);
		mCommMsgMapBinder.addBinding(30).to(FileInfoMsg.class);
		mCommMsgMapBinder.addBinding(31).to(CommDirectoryInfo.class);
		mCommMsgMapBinder.addBinding(21).to(CommErrorMsg.class);
		mCommMsgMapBinder.addBinding(3).to(PulseMessage.class);
		mCommMsgMapBinder.addBinding(80).to(ContentInfoMsg.class);
		mCommMsgMapBinder.addBinding(81).to(CommContentSyncMsg.class);
		mCommMsgMapBinder.addBinding(82).to(ContentBlockMsg.class);
		mCommMsgMapBinder.addBinding(38).to(GeneralReqMsg.class);
		mCommMsgMapBinder.addBinding(140).to(FileListMsg.class);
	}

	/**
	 * Fills in the handler class used for each binary message type.
	 *
	 * @param binaryMessageStrategies  map of BinaryMessage strategies
	 */
	protected abstract void configureBinaryMessageStrategies(Map<BinaryMessageType, Class<? extends BaseDataHandler>> binaryMessageStrategies);

	/**
	 * Returns null until configureMessageProviders() has run inside configure().
	 */
	public MapBinder<Integer, CommMsg> getMapBinderConfigureMessageProviders() {
		return mCommMsgMapBinder;
	}

	/**
	 * Returns null until configureMessageHandlers() has stored the binder.
	 */
	public MapBinder<Integer, MessageHandler<? extends CommMsg>> getMessageHandlers() {
		return messageHandlers;
	}
}
