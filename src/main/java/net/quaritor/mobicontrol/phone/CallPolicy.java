package net.quaritor.mobicontrol.phone;

/**
 * The stored call policy: the incoming and the outgoing direction's list, and whether a blocked
 * call is told to the user and to the server.
 */
public class CallPolicy {
    private final CallPolicyBase incomingPolicy;
    private final CallPolicyBase outgoingPolicy;
    private boolean notifyUser;
    private boolean notifyServer;

    public CallPolicy(CallPolicyBase incomingPolicy, CallPolicyBase outgoingPolicy) {
        this.incomingPolicy = incomingPolicy;
        this.outgoingPolicy = outgoingPolicy;
    }

    /** No restriction in either direction. */
    public static CallPolicy empty() {
        return new CallPolicy(CallPolicyBase.empty(), CallPolicyBase.empty());
    }

    public CallPolicyBase getIncomingPolicy() {
        return incomingPolicy;
    }

    public CallPolicyBase getOutgoingPolicy() {
        return outgoingPolicy;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    public boolean isNotifyServer() {
        return notifyServer;
    }

    public void setNotifyServer(boolean notifyServer) {
        this.notifyServer = notifyServer;
    }

    /** A policy that restricts calls: a deny or allow list in either direction. */
    public boolean isValid() {
        return incomingPolicy.getMode() != PolicyType.INHERITED || outgoingPolicy.getMode() != PolicyType.INHERITED;
    }
}
