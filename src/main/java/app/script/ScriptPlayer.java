/*
 * Playback-style control of a script: seeking, position, pause, play, and a per-command permission
 * check.
 */
package app.script;

public interface ScriptPlayer {

    void seekTo(int msec);

    boolean isCommandAllowed(String command);

    void pause();

    void play();

    int getPosition();
}
