package net.quaritor.mobicontrol.admin;

/**
 * Where the agent cannot install OS updates: every request answers "not supported".
 */
public class NoopSystemUpdateManager implements SystemUpdateManager {

    static final int NOT_SUPPORTED = 0;

    @Override
    public int installSystemUpdate(final String path) {
        return NOT_SUPPORTED;
    }
}
