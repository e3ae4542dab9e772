/*
 * Abstract CommMsg base that adds a destination string, held in a public field with final
 * accessors; subclasses still supply the body encoding.
 */
package net.quaritor.comm;

public abstract class DestinationMsg extends CommMsg {
    public String destination;

    public DestinationMsg(final int msgType) {
        super(msgType);
    }

    protected DestinationMsg(final MsgHeader header) {
        super(header);
    }

    public final String getDestination() {
        return destination;
    }

    public final void setDestination(final String destination) {
        this.destination = destination;
    }
}
