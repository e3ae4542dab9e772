package app.remotecontrol;

/**
 * Answers the native screen engine's question whether one of its named features is on.
 */
public interface FeatureChecker {

    boolean isFeatureEnabled(String feature);
}
