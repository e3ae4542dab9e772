package agent.messaging;

import net.quaritor.mobicontrol.afw.cope.CopeEventMessageParcelable;

/**
 * Decides whether a {@link CopeEventMessageParcelable} should be sent.
 */
public interface CopeEventFilter {
    /**
     * Returning false keeps the given event message from being sent.
     */
    boolean accept(CopeEventMessageParcelable eventMessage);
}
