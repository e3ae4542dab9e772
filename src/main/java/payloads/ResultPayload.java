package payloads;

/**
 * The result that a received message carries (written from its one user,
 * {@code app.messaging.MessageListener}, which names no member of it).
 */
public interface ResultPayload {
}
