package eventlog;

/**
 * A single listener for events that can be logged (i.e. errors or info notifications). 
 * 
 */
public interface EventLogListener {
    /**
     * Interface method that each implementer should implement. This method will be called by
     * {@link EventLogger} whenever a new log entry is inserted.
     * 
     * @param entry
     *            that contains certain event message information.
     * 
     */
    void onEntryLogged(EventLogEntry entry);
}
