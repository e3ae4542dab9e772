package deletion;

/**
 * Removes the Google account that was added to the device for the agent (the BTE account), with
 * what the agent stored about it.
 */
public interface BteAccountDeletionRepository {

    void deleteAccount();
}
