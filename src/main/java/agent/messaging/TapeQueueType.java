/*
 * Each constant names one tape queue and carries the file name that getTapeFileName returns for
 * it.
 */
package agent.messaging;

/**
 * Identifiers and file names of the tape queues.
 */
public enum TapeQueueType {
    CLIENT_SERVER_CERTIFICATE("client_server_certificate.tape"),
    MESSAGE_CENTER("message_center_queue.tape"),
    INSIDE_AGENT_MESSAGE("cope_inside_agent_message_queue.tape"),
    SETTINGS("settings_queue.tape"),
    JAVASCRIPT("js_queue.tape"),
    SCRIPT_COMMAND("script_command_queue.tape"),
    STARTUP_STATE("managed_device_startup_state_queue.tape"),
    MIRRORED_EVENT_MESSAGES("mirrored_event_messages_queue.tape");

    private final String tapeFileName;

    TapeQueueType(String tapeFileName) {
        this.tapeFileName = tapeFileName;
    }

    /**
     * Returns the bare file name exactly as the constant declares it.
     */
    public String getTapeFileName() {
        return tapeFileName;
    }

}
