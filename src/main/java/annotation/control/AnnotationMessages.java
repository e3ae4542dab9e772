/*
 * Builds outgoing annotation packets, all of packet type 211. Each builder writes the command's
 * code as the first payload byte, and some builders add more.
 */
package annotation.control;

import comm.ByteArrayUtils;

import static annotation.control.AnnotationCommand.ANNOTATIONS_STOP;
import static annotation.control.AnnotationCommand.ANNOTATIONS_TOGGLE_VISIBILITY;

/**
 * Utility class building annotation comm messages.
 */
final class AnnotationMessages {

    /**
     * Packet type shared by all three builders.
     */
    private static final int PKT_ANNOTATIONS = 211;

    private AnnotationMessages() {
        // constructor to prevent instantiation
    }

    static ByteArrayUtils stopMessage() {
        final ByteArrayUtils msg = new ByteArrayUtils(PKT_ANNOTATIONS, false);
        msg.getPayload().writeByte(ANNOTATIONS_STOP.getCode());

        return msg;
    }

    static ByteArrayUtils visibilityMessage(final boolean showing) {
        final ByteArrayUtils msg = new ByteArrayUtils(PKT_ANNOTATIONS, false);
        msg.getPayload().writeByte(ANNOTATIONS_TOGGLE_VISIBILITY.getCode());
        // The second payload byte is 1 for showing and 0 otherwise, so this payload is two bytes
        // long.
        msg.getPayload().writeByte(showing ? 1 : 0);

        return msg;
    }

    static ByteArrayUtils startMessage(final AnnotationCommand command, final int packetNumber) {
        final ByteArrayUtils msg = new ByteArrayUtils(PKT_ANNOTATIONS, false);
        // Only the start message copies the caller's packet number onto the packet.
        msg.setPacketNumber(packetNumber);
        msg.getPayload().writeByte(command.getCode());
        return msg;
    }
}
