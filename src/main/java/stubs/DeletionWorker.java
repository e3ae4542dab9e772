package stubs;

import deletion.BteAccountDeletionRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Account deletion where the agent adds no BTE account (the managed modes outside Android
 * Enterprise): there is nothing to delete.
 */
public class DeletionWorker implements BteAccountDeletionRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeletionWorker.class);

    @Override
    public void deleteAccount() {
        LOGGER.debug("No BTE account to delete in this mode");
    }
}
