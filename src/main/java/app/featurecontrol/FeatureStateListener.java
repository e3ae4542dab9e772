/*
 * Callback for enable, disable and refresh events, each naming one PolicyStep.
 */
package app.featurecontrol;

public interface FeatureStateListener {
    void enableFeature(PolicyStep feature);
    void disableFeature(PolicyStep feature);
    void refreshFeature(PolicyStep feature);
}
