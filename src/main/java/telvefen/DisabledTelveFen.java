package telvefen;

/**
 * Does not have any effect.
 */
public final class DisabledTelveFen implements TelveFen {

    /**
     * Both methods change nothing and return false, while the controller returns true.
     */
    @Override
    public boolean startPolling() {
        return false;
    }

    @Override
    public boolean stopPolling() {
        return false;
    }
}
