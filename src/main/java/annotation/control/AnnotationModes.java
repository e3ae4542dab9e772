package annotation.control;

import drawing.DrawPermission;
import drawing.DrawSurface;

import app.serial.SerialBuffer;

/**
 * Utility class converting message values to drawing modes.
 */
final class AnnotationModes {

    private AnnotationModes() {
        // constructor to prevent instantiation
    }

    /**
     * Convert a message value to a common value.
     *
     * @param rawValue message value
     * @return common value for annotations and whiteboard
     */
    static DrawSurface toStageMode(final int rawValue) {
        // Only the exact whiteboard value selects WHITEBOARD; every other byte means ANNOTATIONS.
        return rawValue == DrawSurface.WHITEBOARD.getMode() ? DrawSurface.WHITEBOARD : DrawSurface.ANNOTATIONS;
    }

    /**
     * Convert a message value to a playing method, {@link drawing.DrawPermission#DEFAULT} when unknown.
     */
    static DrawPermission toPlayMethod(final int rawValue) {
        final DrawPermission mode;
        // Values matching neither method yield DEFAULT, which startPlaying resolves from the
        // surface.
        if (rawValue == DrawPermission.BOTH_DRAW.getMethod()) {
            mode = DrawPermission.BOTH_DRAW;
        } else if (rawValue == DrawPermission.ADMIN_ONLY_DRAW.getMethod()) {
            mode = DrawPermission.ADMIN_ONLY_DRAW;
        } else {
            mode = DrawPermission.DEFAULT;
        }
        return mode;
    }

    static boolean hasArguments(final SerialBuffer in) {
        // True when at least one unread byte is left; used for optional trailing arguments.
        return in.remaining() >= 1;
    }
}
