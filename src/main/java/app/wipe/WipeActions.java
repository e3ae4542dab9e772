/*
 * Two wipe steps that callers invoke separately: the post-wipe broadcast and the agent wipe.
 */
package app.wipe;

public interface WipeActions {
    void broadcastPostWipe();

    void wipeAgent();
}
