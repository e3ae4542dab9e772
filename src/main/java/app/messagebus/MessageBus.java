package app.messagebus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers each {@link Message2} to the {@link MessageReceiver}s subscribed to its destination,
 * in {@link Priority} order, through a {@link MessageDispatcher}.
 * <p>
 * A send delivers at once on the caller's thread; a post hands the message to the bus executor
 * and returns. Without a dispatcher the default one of {@link MessageDispatchers} is used, and a
 * failed delivery becomes a {@link MessageBusException} (on the executor it is only logged).
 * A destination given as a String is a message without action or extras.
 * <p>
 * The callers name the send, the post and the subscription in many ways; those methods below
 * only forward to {@link #sendMessage(Message2, MessageDispatcher)},
 * {@link #postMessage(Message2, MessageDispatcher)}, {@link #subscribe(String, Priority, MessageReceiver)}
 * and {@link #unsubscribe(String, MessageReceiver)}.
 */
public class MessageBus {
    private static final Logger LOG = LoggerFactory.getLogger(MessageBus.class);

    private final Executor executor;
    private final Map<String, List<Entry>> subscriptions = new ConcurrentHashMap<>();

    public MessageBus(Executor executor) {
        this.executor = executor;
    }

    // ---- subscription

    public void subscribe(String destination, Priority priority, MessageReceiver receiver) {
        synchronized (subscriptions) {
            List<Entry> current = subscriptions.get(destination);
            List<Entry> updated = current == null ? new ArrayList<>() : new ArrayList<>(current);
            for (Entry subscription : updated) {
                if (subscription.receiver == receiver) {
                    return;
                }
            }
            int index = 0;
            while (index < updated.size() && updated.get(index).priority.compareTo(priority) >= 0) {
                index++;
            }
            updated.add(index, new Entry(priority, receiver));
            subscriptions.put(destination, updated);
        }
    }

    public void unsubscribe(String destination, MessageReceiver receiver) {
        synchronized (subscriptions) {
            List<Entry> current = subscriptions.get(destination);
            if (current == null) {
                return;
            }
            List<Entry> updated = new ArrayList<>(current);
            updated.removeIf(subscription -> subscription.receiver == receiver);
            if (updated.isEmpty()) {
                subscriptions.remove(destination);
            } else {
                subscriptions.put(destination, updated);
            }
        }
    }

    public void subscribe(String destination, MessageReceiver receiver) {
        subscribe(destination, Priority.NORMAL, receiver);
    }

    public void subscribe(String[] destinations, MessageReceiver receiver) {
        for (String destination : destinations) {
            subscribe(destination, receiver);
        }
    }

    public void unsubscribe(String[] destinations, MessageReceiver receiver) {
        for (String destination : destinations) {
            unsubscribe(destination, receiver);
        }
    }

    public void register(String destination, MessageReceiver receiver) {
        subscribe(destination, receiver);
    }

    public void register(String[] destinations, MessageReceiver receiver) {
        subscribe(destinations, receiver);
    }

    public void registerListener(String destination, MessageReceiver receiver) {
        subscribe(destination, receiver);
    }

    public void registerListener(String[] destinations, MessageReceiver receiver) {
        subscribe(destinations, receiver);
    }

    public void registerReceiver(String[] destinations, MessageReceiver receiver) {
        subscribe(destinations, receiver);
    }

    public void unregister(String destination, MessageReceiver receiver) {
        unsubscribe(destination, receiver);
    }

    public void unregister(String[] destinations, MessageReceiver receiver) {
        unsubscribe(destinations, receiver);
    }

    public void unregisterListener(String destination, MessageReceiver receiver) {
        unsubscribe(destination, receiver);
    }

    public void unregisterListener(String[] destinations, MessageReceiver receiver) {
        unsubscribe(destinations, receiver);
    }

    public void unregisterReceiver(String[] destinations, MessageReceiver receiver) {
        unsubscribe(destinations, receiver);
    }

    // ---- delivery on the caller's thread

    public void sendMessage(Message2 message, MessageDispatcher dispatcher) {
        List<MessageReceiver> receivers = new ArrayList<>();
        List<Entry> current = subscriptions.get(message.getDestination());
        if (current != null) {
            for (Entry subscription : current) {
                receivers.add(subscription.receiver);
            }
        }
        LOG.debug("{} to {} receiver(s)", message, receivers.size());
        try {
            dispatcher.dispatch(message, receivers);
        } catch (MessageDeliveryException e) {
            throw new MessageBusException("Failed to deliver " + message, e);
        }
    }

    public void sendMessage(Message2 message) {
        sendMessage(message, MessageDispatchers.defaultDispatcher());
    }

    public void sendMessage(String destination) {
        sendMessage(Message2.create(destination));
    }

    public void send(Message2 message) {
        sendMessage(message);
    }

    public void send(Message2 message, MessageDispatcher dispatcher) {
        sendMessage(message, dispatcher);
    }

    public void send(String destination) {
        sendMessage(destination);
    }

    public void sendMessageVia(Message2 message, MessageDispatcher dispatcher) {
        sendMessage(message, dispatcher);
    }

    public void sendMessageWithDispatcher(Message2 message, MessageDispatcher dispatcher) {
        sendMessage(message, dispatcher);
    }

    public void sendMessageSafely(Message2 message) {
        sendMessage(message, MessageDispatchers.safeDispatcher());
    }

    public void sendMessageSilently(Message2 message) {
        sendMessage(message, MessageDispatchers.safeDispatcher());
    }

    public void publish(Message2 message) {
        sendMessage(message);
    }

    public void publish(Message2 message, MessageDispatcher dispatcher) {
        sendMessage(message, dispatcher);
    }

    public void publish(String destination) {
        sendMessage(destination);
    }

    public void publishAction(String destination) {
        sendMessage(destination);
    }

    public void dispatch(Message2 message) {
        sendMessage(message);
    }

    public void dispatchMessage(Message2 message) {
        sendMessage(message);
    }

    public void dispatchMessage(Message2 message, MessageDispatcher dispatcher) {
        sendMessage(message, dispatcher);
    }

    public void deliverMessage(Message2 message, MessageDispatcher dispatcher) {
        sendMessage(message, dispatcher);
    }

    public void broadcast(Message2 message) {
        sendMessage(message);
    }

    public void broadcast(Message2 message, MessageDispatcher dispatcher) {
        sendMessage(message, dispatcher);
    }

    public void broadcast(String destination) {
        sendMessage(destination);
    }

    public void broadcastMessage(Message2 message, MessageDispatcher dispatcher) {
        sendMessage(message, dispatcher);
    }

    public void broadcastMessage(String destination) {
        sendMessage(destination);
    }

    public void sendTopicMessage(String destination) {
        sendMessage(destination);
    }

    public void sendAction(String destination) {
        sendMessage(destination);
    }

    public void sendEvent(String destination) {
        sendMessage(destination);
    }

    public void sendEmptyMessage(String destination) {
        sendMessage(destination);
    }

    public void sendMessageTo(String destination) {
        sendMessage(destination);
    }

    // ---- delivery on the bus executor

    public void postMessage(Message2 message, MessageDispatcher dispatcher) {
        executor.execute(() -> {
            try {
                sendMessage(message, dispatcher);
            } catch (RuntimeException e) {
                LOG.error("Failed to deliver posted {}", message, e);
            }
        });
    }

    public void postMessage(Message2 message) {
        postMessage(message, MessageDispatchers.defaultDispatcher());
    }

    public void postMessage(String destination) {
        postMessage(Message2.create(destination));
    }

    public void post(Message2 message) {
        postMessage(message);
    }

    public void post(Message2 message, MessageDispatcher dispatcher) {
        postMessage(message, dispatcher);
    }

    public void post(String destination) {
        postMessage(destination);
    }

    public void postTopic(String destination) {
        postMessage(destination);
    }

    public void enqueue(Message2 message) {
        postMessage(message);
    }

    public void sendMessageAsync(Message2 message) {
        postMessage(message);
    }

    public void postDsMessage(Message2 message) {
        postMessage(message);
    }

    private static final class Entry {
        private final Priority priority;
        private final MessageReceiver receiver;

        private Entry(Priority priority, MessageReceiver receiver) {
            this.priority = priority;
            this.receiver = receiver;
        }
    }
}
