/*
 * Lists three playback states and nests four power-of-two int flag constants beside them.
 */
package net.quaritor.drawing;

public enum PlaybackState {

    INVALID,
    PAUSED,
    PLAYING;

    public static class PlaybackStateFlags {
        static final int FLAG_1 = 1;
        static final int FLAG_2 = 2;
        static final int FLAG_4 = 4;
        static final int FLAG_8 = 8;
    }

}
