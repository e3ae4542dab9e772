/*
 * Bound to SplashIconController by AgentIconStateModule to show or hide the agent icon.
 */
package app.agent;

public interface IconStateListener {
    void showIcon();

    void hideIcon();
}
