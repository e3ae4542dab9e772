package agent.messaging;

/**
 * Connects to the agent on the other side of a company-owned device (the device owner or its
 * managed profile), once provisioning has completed and whenever the other side asks for it.
 */
public interface ProfileOwnerConnector {
    void connect();
}
