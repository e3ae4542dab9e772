package app.messagebus;

/**
 * Order in which the receivers of one destination get a message: HIGHER first, LOW last;
 * receivers of equal priority in the order they subscribed.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    HIGHER
}
