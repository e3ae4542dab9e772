/*
 * Maps annotation commands to the integer codes carried in annotation messages. Each constant
 * stores its code through the constructor, getCode returns it for outgoing messages, and
 * fromNativeCode turns an incoming code back into a constant. The switch repeats the codes given
 * to the constants, so a new constant also needs a matching case there.
 */
package annotation.control;

/**
 * Annotation commands and their native codes.
 */
enum AnnotationCommand {
    ANNOTATIONS_START(0x1),
    ANNOTATIONS_STOP(0x2),
    ANNOTATIONS_RESET(0x3),
    ANNOTATIONS_TOGGLE_VISIBILITY(0x4),
    ANNOTATIONS_CLEAR(0x5),
    ANNOTATIONS_CONFIG_PEN(0xA),
    ANNOTATIONS_CONFIG_ERASER(0xB),
    ANNOTATIONS_CONFIG_LASER(0xC);

    private final int code;

    AnnotationCommand(final int code) {
        this.code = code;
    }

    /**
     * Any code without a case, such as 0x6, throws IllegalArgumentException instead of returning
     * null.
     */
    static AnnotationCommand fromNativeCode(final int code) {
        switch (code) {
            case 0x1:
                return ANNOTATIONS_START;
            case 0x2:
                return ANNOTATIONS_STOP;
            case 0x3:
                return ANNOTATIONS_RESET;
            case 0x4:
                return ANNOTATIONS_TOGGLE_VISIBILITY;
            case 0x5:
                return ANNOTATIONS_CLEAR;
            case 0xA:
                return ANNOTATIONS_CONFIG_PEN;
            case 0xB:
                return ANNOTATIONS_CONFIG_ERASER;
            case 0xC:
                return ANNOTATIONS_CONFIG_LASER;
            default:
                throw new IllegalArgumentException("Unknown annotation command");
        }
    }

    public int getCode() {
        return code;
    }
}
