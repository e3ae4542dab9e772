package annotation.control;

import android.content.Context;
import android.graphics.Color;

import comm.ByteArrayUtils;
import comm.PocketComm;

import app.serial.SerialBuffer;

import drawing.DrawPermission;
import drawing.DrawPermissionController;
import drawing.DrawSurface;
import drawing.DrawingController;

import net.quaritor.drawing.PlaybackState;
import net.quaritor.drawing.ScreenRestrictionChecker;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static annotation.control.AnnotationCommand.ANNOTATIONS_CLEAR;
import static annotation.control.AnnotationCommand.ANNOTATIONS_RESET;
import static annotation.control.AnnotationCommand.ANNOTATIONS_START;
import static annotation.control.AnnotationMessages.visibilityMessage;
import static annotation.control.AnnotationModes.hasArguments;
import static annotation.control.AnnotationModes.toPlayMethod;
import static annotation.control.AnnotationModes.toStageMode;
import static drawing.DrawMode.DRAW_MODE_ERASE;
import static drawing.DrawMode.DRAW_MODE_LASER;
import static drawing.DrawMode.DRAW_MODE_PEN;
import static drawing.DrawPermission.ADMIN_ONLY_DRAW;
import static drawing.DrawPermission.BOTH_DRAW;
import static drawing.DrawPermission.DEFAULT;
import static drawing.DrawSurface.WHITEBOARD;
import static net.quaritor.drawing.PlaybackState.INVALID;

/**
 * Controller for annotation commands received from the admin.
 */
public class AnnotationController {
    private static final Logger LOG = LoggerFactory.getLogger(AnnotationController.class);

    /**
     * Laser mode takes no stroke width from the message, so this marker is passed instead.
     */
    private static final int NO_WIDTH = -1;

    // status sent back when the command code is unknown
    private static final int SSDK_E_UNEXPECTED = 50;

    private final Context context;
    private final PocketComm commSender;
    private final DrawingController annotations;
    private final DrawPermissionController playback;
    private final ScreenRestrictionChecker drawingHost;

    // whether annotations currently operate as a whiteboard
    private boolean whiteboardMode;

    public AnnotationController(final Context context,
                                final PocketComm commSender,
                                final DrawingController annotations,
                                final DrawPermissionController playback,
                                final ScreenRestrictionChecker drawingHost) {
        this.context = context;
        this.commSender = commSender;
        this.annotations = annotations;
        this.playback = playback;
        this.drawingHost = drawingHost;
    }

    /**
     * Parse the inbound message from the admin to eraser output settings.
     * @param in input buffer
     * @throws IOException when unable to read from the buffer
     */
    private void handleEraseConfig(final SerialBuffer in) throws IOException {
        // stroke width for eraser mode
        int width = in.readCount();

        LOG.debug("ERASE config: stroke-width={}", width);

        annotations.setMode(DRAW_MODE_ERASE, width);
    }

    /**
     * Handle the laser mode settings
     */
    private void handleLaserConfig() {
        annotations.setMode(DRAW_MODE_LASER, NO_WIDTH);
    }

    /**
     * Parse the inbound message from the admin to pen output settings.
     * @param in input buffer
     * @throws IOException when unable to read from the buffer
     */
    private void handlePenConfig(final SerialBuffer in) throws IOException {
        // extract color and stroke width from buffer
        String colorString = in.readString();
        // The color is parsed before the width is read. An unparseable string makes
        // Color.parseColor throw IllegalArgumentException, so no mode changes and dispatchCommand
        // sends no reply.
        final int color = Color.parseColor(colorString);
        int width = in.readCount();

        LOG.debug("PEN config: color={}, stroke-width={}", colorString, width);

        // update controller settings
        annotations.setMode(DRAW_MODE_PEN, width);
        annotations.setPenColor(color);
    }

    /**
     * Reset interactivity on the underlying annotations controller.
     * @param in input buffer
     * @param command command parsed from comm message
     * @throws IOException when unable to read from the buffer
     */
    private void handleReset(final SerialBuffer in, AnnotationCommand command) throws IOException {
        // only recognize enable commands
        boolean interactive = ANNOTATIONS_RESET == command;

        // use arguments to determine state
        if (ANNOTATIONS_CLEAR == command && hasArguments(in)) {
            // Only CLEAR may carry an optional flag byte, and only 1 makes annotations
            // interactive. CLEAR with no byte stays non-interactive; RESET is always interactive.
            interactive = in.readByteValue() == 1;
        }
        LOG.debug("RESET config: flag={}", interactive);

        // reset interactive state
        annotations.setInteractive(interactive);
    }

    private void handleStart(final int packetNumber, final SerialBuffer in, AnnotationCommand command) throws IOException {
        // The START reply is built here with the request's packet number. The listener sends it
        // later, when the drawing side reports clear, save or error.
        ByteArrayUtils msg = AnnotationMessages.startMessage(command, packetNumber);

        // Two bytes follow the command: surface mode, then playing method. Unknown values fall
        // back to ANNOTATIONS and DEFAULT rather than failing.
        byte rawOpMode = in.readByteValue();
        byte rawPlayMode = in.readByteValue();

        final DrawSurface stageMode = toStageMode(rawOpMode);
        final DrawPermission playMode = toPlayMethod(rawPlayMode);

        LOG.debug("MODE config: annotationsOpMode={}", stageMode.name());
        LOG.debug("PLAY config: playingMethod={}", playMode.name());

        startPlaying(packetNumber, stageMode == WHITEBOARD, playMode, new OverlayStateListener(context, msg, commSender));
    }

    private void handleToggleVisibility(final SerialBuffer in) throws IOException {
        final boolean showing = 1 == in.readByteValue();

        // The inverse of the requested flag is compared with canUndo(). Toggling happens only on a
        // mismatch, so a repeated request does not flip the state back.
        boolean expectedState = !showing;
        boolean currentState = annotations.canUndo();

        LOG.info("Toggle visibility -> expectedState {}, currentState {}", expectedState, currentState);

        // only update the current state if it doesn't match the expected state
        if (expectedState != currentState) {
            annotations.toggleVisibility();
        }
    }

    private boolean isAnnotationActive() {
        // Active needs both enabled and a reported state other than INVALID.
        return annotations.isEnabled() && annotations.getPermissionManager() != INVALID;
    }

    /**
     * Handle dispatch of the annotations commands using the enumerated type.
     * @param command called annotations command
     * @throws IOException when reading the command arguments or sending the reply fails
     */
    private void dispatchCommand(final int packetNumber, final SerialBuffer in, final AnnotationCommand command)
            throws IOException {
        switch (command) {
            case ANNOTATIONS_START:
                // START skips the immediate reply below; its answer goes out through the listener,
                // or from startPlaying when already active.
                handleStart(packetNumber, in, command);
                return;
            case ANNOTATIONS_STOP:
                annotations.save();
                break;
            case ANNOTATIONS_CLEAR:
            case ANNOTATIONS_RESET:
                handleReset(in, command);
                break;
            case ANNOTATIONS_TOGGLE_VISIBILITY:
                handleToggleVisibility(in);
                break;
            case ANNOTATIONS_CONFIG_PEN:
                handlePenConfig(in);
                break;
            case ANNOTATIONS_CONFIG_ERASER:
                handleEraseConfig(in);
                break;
            case ANNOTATIONS_CONFIG_LASER:
                handleLaserConfig();
                break;
            default: break;
        }
        // Every other command gets a status 0 reply echoing its code, sent only after the handler
        // returns. A handler that throws leaves the command unanswered.
        sendCommandReply(command);
    }

    private void sendCommandReply(final AnnotationCommand command) throws IOException {
        sendCommand(command.getCode(), 0);
    }

    /**
     * Start playing annotations in a surface with a handler/callback.
     *
     * @param packetNumber number for the packet that started launching annotations
     * @param whiteboard whiteboard mode when {@code true} otherwise annotations mode
     * @param playMethod method used for permissions when conflicts occur
     * @param callback resulting state of the activity
     * @throws IOException comm exceptions
     */
    private void startPlaying(final int packetNumber,
                             final boolean whiteboard,
                             DrawPermission playMethod,
                             OverlayStateListener callback) throws IOException {
        // apply default settings based on annotations mode
        if (playMethod == DEFAULT) {
            // DEFAULT resolves by surface: both sides draw on a whiteboard, only the admin on
            // plain annotations.
            playMethod = whiteboard ? BOTH_DRAW : ADMIN_ONLY_DRAW;
        }

        // Permission and restriction are applied before the active check, so a repeated START
        // still updates a running session.
        playback.setPermission(playMethod);
        LOG.info("Annotations playing method={}", playMethod.name());

        // configure restriction state with the method
        drawingHost.applyRestriction(playMethod);

        // when already playing notify the admin and keep playing
        if (isAnnotationActive()) {
            // A negative packet number suppresses the START reply; the playing state is sent
            // either way.
            if (packetNumber >= 0) {
                sendCommand(ANNOTATIONS_START.getCode(), 0);
            }
            sendPlayingState();
            // This is the only path that changes the backdrop. It compares against the stored
            // flag, so it must run before anything overwrites whiteboardMode.
            applyWhiteboardMode(whiteboard);
            return;
        }

        // capture mode state before launching activity
        this.whiteboardMode = whiteboard;

        // set playback state first!
        annotations.setFilter(playback);
        // On a fresh start the flag was stored without touching the backdrop; the listener gets
        // the whiteboard choice instead.
        annotations.addCallback(callback, whiteboard);
    }

    /**
     * Finish any active annotations.
     */
    public void stop() {
        annotations.save();

        // remove state
        whiteboardMode = false;
    }

    /**
     * Get the underlying playback controller.
     *
     * @return controller used for playback
     */
    DrawPermissionController getPlayback() {
        return playback;
    }

    /**
     * Entry point for commands with data
     *
     * @param packetNumber number for the message sent to the device
     * @param in buffer containing the incoming message
     * @throws IOException when reading the command or sending the reply fails
     */
    public void onCommand(final int packetNumber, final SerialBuffer in) throws IOException {
        // find annotation command to dispatch
        AnnotationCommand command;
        // Initialised only for definite assignment. The error reply is reached only after the byte
        // was read, so it echoes the received code.
        byte rawCommand = -1;
        try {
            rawCommand = in.readByteValue();
            command = AnnotationCommand.fromNativeCode(rawCommand);
        } catch (IOException e) {
            // Read failures propagate with no reply; only an unknown code is answered.
            throw new IOException("Failed determining annotation command", e);
        } catch (IllegalArgumentException e) {
            LOG.error("Failed processing annotation command", e);

            // failing to find the command should cause a failure result packet
            sendCommand(rawCommand, SSDK_E_UNEXPECTED);
            return;
        }

        LOG.debug("Received annotations command: {}", command.name());
        dispatchCommand(packetNumber, in, command);
    }

    /**
     * Apply custom settings for {@link drawing.DrawSurface#WHITEBOARD} mode.
     *
     * @param whiteboard whiteboard mode when {@code true} otherwise plain annotations mode
     */
    void applyWhiteboardMode(final boolean whiteboard) {
        // No-op when the flag already matches. WHITE backs a whiteboard, TRANSPARENT plain
        // annotations.
        if (whiteboardMode != whiteboard) {
            whiteboardMode = whiteboard;

            // update backdrop when in whiteboard mode
            if (whiteboardMode) {
                annotations.setBackgroundColor(Color.WHITE);
                LOG.debug("Annotations operating as whiteboard now");
            } else {
                annotations.setBackgroundColor(Color.TRANSPARENT);
                LOG.debug("Annotations operating normally now");
            }
        }
    }

    /**
     * Send message to the admin letting them know annotations are active.
     * @throws IOException comm exceptions
     */
    void sendPlayingState() throws IOException {
        // Showing means PLAYING only; every other state, INVALID included, reports hidden.
        boolean showing = annotations.getPermissionManager() == PlaybackState.PLAYING;
        commSender.send(visibilityMessage(showing));
    }

    void sendCommand(int command, int status) throws IOException {
        SerialBuffer buf = new SerialBuffer();
        // The response payload is the single command byte; the outcome travels in status.
        buf.writeByte(command);
        commSender.sendResponse(status, buf);
    }

    void setWhiteboardFlag(final boolean whiteboardMode) {
        // Sets the flag without changing the backdrop, so a later applyWhiteboardMode with the
        // same value does nothing.
        this.whiteboardMode = whiteboardMode;
    }
}
