/*
 * Wires one MessageBus, backed by a single named background thread, into the injector, and binds
 * two type listeners that match every type. One subscribes MessageReceiver instances from their
 * class-level @Subscriptions; the other subscribes the methods of @Subscriber classes.
 */
package app.messagebus;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.matcher.Matchers;

import java.util.concurrent.Executors;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("messagebus")
public class MessageBusModule extends AbstractModule {

    @Override
    protected void configure() {
        final MessageBus messageBus = new MessageBus(Executors.newSingleThreadExecutor(r -> new Thread(r, "messagebus-async")));
        bindListener(Matchers.any(), new SubscriberRegistrationListener(messageBus));
        bindListener(Matchers.any(), new AnnotatedSubscriberListener(messageBus));
        bind(MessageBus.class).toInstance(messageBus);
        // These are singletons, so each notifier is subscribed only once.
        bind(DeviceStartupNotifier.class).in(Singleton.class);
        bind(DeviceReadyNotifier.class).in(Singleton.class);
        bind(FileDownloadNotifier.class).in(Singleton.class);
    }
}
