package app.remotecontrol;

import com.google.inject.ImplementedBy;

/**
 * The version of the deployment server that the agent last learned, kept across starts
 * ({@link SharedPrefsServerVersionStore}); empty while none is known.
 */
@ImplementedBy(SharedPrefsServerVersionStore.class)
public interface ServerVersionStore {

    String getServerVersion();

    void clearServerVersion();

    void setServerVersion(String version);

    default String readVersion() {
        return getServerVersion();
    }
}
