package app.messagebus;

/**
 * A message on the {@link MessageBus}: the destination (dotted topic) that routes it to its
 * subscribers, an optional action that tells the subscribers what happened, and the extras.
 * <p>
 * The callers name the same few things in many ways; each group below reads one of them:
 * the destination, the action, both at once, or the extras. A message made without extras
 * carries an empty {@link MessageBundle}.
 */
public class Message2 {
    private final String destination;
    private final String action;
    private final MessageBundle extras;

    public Message2(String destination, String action, MessageBundle extras) {
        this.destination = destination;
        this.action = action;
        this.extras = extras == null ? new MessageBundle() : extras;
    }

    // ---- made for a destination, with or without an action and extras

    public static Message2 create(String destination) {
        return new Message2(destination, null, null);
    }

    public static Message2 create(String destination, String action) {
        return new Message2(destination, action, null);
    }

    public static Message2 create(String destination, MessageBundle extras) {
        return new Message2(destination, null, extras);
    }

    public static Message2 create(String destination, String action, MessageBundle extras) {
        return new Message2(destination, action, extras);
    }

    public static Message2 of(String destination) {
        return create(destination);
    }

    public static Message2 of(String destination, String action) {
        return create(destination, action);
    }

    public static Message2 forDestination(String destination) {
        return create(destination);
    }

    public static Message2 fromDestination(String destination) {
        return create(destination);
    }

    public static Message2 forAction(String destination) {
        return create(destination);
    }

    public static Message2 fromAction(String destination) {
        return create(destination);
    }

    public static Message2 forDestinationAndAction(String destination, String action) {
        return create(destination, action);
    }

    public static Message2 createWithAction(String destination, String action) {
        return create(destination, action);
    }

    public static Message2 createWithData(String destination, String action) {
        return create(destination, action);
    }

    public static Message2 withExtra(String destination, String action) {
        return create(destination, action);
    }

    public static Message2 forDestinationWithExtras(String destination, MessageBundle extras) {
        return create(destination, extras);
    }

    public static Message2 forActionWithExtras(String destination, MessageBundle extras) {
        return create(destination, extras);
    }

    public static Message2 createWithBundle(String destination, MessageBundle extras) {
        return create(destination, extras);
    }

    public static Message2 createWithData(String destination, MessageBundle extras) {
        return create(destination, extras);
    }

    public static Message2 forDestinationAndAction(String destination, String action, MessageBundle extras) {
        return create(destination, action, extras);
    }

    public static Message2 createWithData(String destination, String action, MessageBundle extras) {
        return create(destination, action, extras);
    }

    public static Message2 createWithExtras(String destination, String action, MessageBundle extras) {
        return create(destination, action, extras);
    }

    public static Message2 forActionWithDataAndExtras(String destination, String action, MessageBundle extras) {
        return create(destination, action, extras);
    }

    public static Message2 withData(String destination, String action, MessageBundle extras) {
        return create(destination, action, extras);
    }

    // ---- the destination

    public String getDestination() {
        return destination;
    }

    public String getName() {
        return destination;
    }

    public String getTopic() {
        return destination;
    }

    public boolean isDestination(String destination) {
        return this.destination != null && this.destination.equals(destination);
    }

    public boolean hasDestination(String destination) {
        return isDestination(destination);
    }

    public boolean isSameDestination(String destination) {
        return isDestination(destination);
    }

    public boolean matchesDestination(String destination) {
        return isDestination(destination);
    }

    public boolean matches(String destination) {
        return isDestination(destination);
    }

    public boolean hasName(String destination) {
        return isDestination(destination);
    }

    public boolean isOfType(String destination) {
        return isDestination(destination);
    }

    public boolean hasType(String destination) {
        return isDestination(destination);
    }

    public boolean isMessage(String destination) {
        return isDestination(destination);
    }

    /**
     * The destination, named as an intent's action is (compare {@link #forAction(String)});
     * {@link #matchesAction(String)} reads the message's own action.
     */
    public boolean isAction(String destination) {
        return isDestination(destination);
    }

    public boolean hasAction(String destination) {
        return isDestination(destination);
    }

    // ---- the action

    public String getAction() {
        return action;
    }

    public String getValue() {
        return action;
    }

    public String getType() {
        return action;
    }

    public String getOperation() {
        return action;
    }

    public String getExtra() {
        return action;
    }

    public String getStatus() {
        return action;
    }

    public String getSource() {
        return action;
    }

    /**
     * @param action the action a {@link Subscription} asks for
     * @return whether this message carries that action
     */
    public boolean matchesAction(String action) {
        return this.action != null && this.action.equals(action);
    }

    public boolean isEvent(String action) {
        return matchesAction(action);
    }

    public boolean hasFlag(String action) {
        return matchesAction(action);
    }

    public boolean isFlagSet(String action) {
        return matchesAction(action);
    }

    public boolean isResult(String action) {
        return matchesAction(action);
    }

    public boolean hasResult(String action) {
        return matchesAction(action);
    }

    public boolean has(String action) {
        return matchesAction(action);
    }

    // ---- destination and action at once

    public boolean matches(String destination, String action) {
        return isDestination(destination) && matchesAction(action);
    }

    public boolean isOf(String destination, String action) {
        return matches(destination, action);
    }

    public boolean hasDestinationAndAction(String destination, String action) {
        return matches(destination, action);
    }

    public boolean isDestinationAndAction(String destination, String action) {
        return matches(destination, action);
    }

    public boolean isActionWithResult(String destination, String action) {
        return matches(destination, action);
    }

    public boolean isActionWithValue(String destination, String action) {
        return matches(destination, action);
    }

    public boolean hasActionWithState(String destination, String action) {
        return matches(destination, action);
    }

    public boolean hasParam(String destination, String action) {
        return matches(destination, action);
    }

    // ---- the extras

    public MessageBundle getExtras() {
        return extras;
    }

    public MessageBundle getBundle() {
        return extras;
    }

    public MessageBundle getData() {
        return extras;
    }

    public MessageBundle getExtraData() {
        return extras;
    }

    public MessageBundle getPayload() {
        return extras;
    }

    public MessageBundle getContent() {
        return extras;
    }

    public boolean getBooleanExtra(String key) {
        return extras.getBoolean(key);
    }

    public boolean getBoolean(String key) {
        return extras.getBoolean(key);
    }

    @Override
    public String toString() {
        return "Message2{destination='" + destination + "', action='" + action + "', extras=" + extras + '}';
    }
}
