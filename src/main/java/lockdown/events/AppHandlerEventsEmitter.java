package lockdown.events;

/**
 * Emits the kiosk app handlers' events. No class calls a member of it.
 */
public interface AppHandlerEventsEmitter {
}
