package lockdown.events;

/**
 * The lockdown module's app handler events emitter.
 */
public class AppHandlerEventsEmitterImpl implements AppHandlerEventsEmitter {
}
