/*
 * Abstracts the call that stores and reports the unknown-sources flag, so UnknownSourcesFeature
 * can swap implementations.
 */
package app.restrictions2;

public interface UnknownSourcesManager {
    void setAllowed(boolean state);

    boolean isAllowed();
}
