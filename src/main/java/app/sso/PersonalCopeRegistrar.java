/*
 * Refuses Azure registration on the personal side of a COPE deployment. Every request is reported
 * invalid, and any result only logs a warning and closes the activity that delivered it.
 */
package app.sso;

import android.app.Activity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalCopeRegistrar implements BrokerCallback {

    private static final Logger LOG = LoggerFactory.getLogger(PersonalCopeRegistrar.class);

    @Override
    public void handleResult(Activity parentActivity, String result) {
        LOG.warn("Cannot register personal side of COPE deployment in Azure");
        parentActivity.finish();
    }

    @Override
    public boolean isValidRequest(String tenantId) {
        LOG.warn("Cannot register personal side of COPE deployment in Azure");
        return false;
    }

}
