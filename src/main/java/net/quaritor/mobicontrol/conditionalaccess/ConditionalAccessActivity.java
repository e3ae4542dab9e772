/*
 * Handles the custom URI that launches the agent. It reads the partner query parameter, injects
 * its dependencies through the shared injector and broadcasts a cancelled result. It then passes
 * the tenant id to the broker callback when the partner is the Microsoft provider; any other
 * partner is logged and the activity finishes. It expects the launching intent to carry a data
 * URI.
 */
package net.quaritor.mobicontrol.conditionalaccess;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Injector;

import app.sso.AzureLayoutIds;
import app.sso.AzureSsoRegistrar;
import app.sso.BrokerCallback;
import app.sso.SsoProvider;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionalAccessActivity extends Activity {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConditionalAccessActivity.class);

    private static final String QUERY_PARTNER = "partner";
    private static final String QUERY_TENANT_ID = "tenantid";

    @Inject
    private AzureSsoRegistrar azureAuthenticationUtilities;

    @Inject
    private BrokerCallback azureAuthenticator;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AzureLayoutIds.LAYOUT_ID);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        LOGGER.debug("Agent invoked using custom URI: {}", uri);

        String partner = uri.getQueryParameter(QUERY_PARTNER);

        Injector injector = InjectorAccess.getInjector();
        // The injected fields stay null until this call, so it must come before their use below.
        injector.injectMembers(this);

        // The cancelled result is broadcast on every launch, before and regardless of the partner
        // check.
        azureAuthenticationUtilities.broadcastCancelledResult();

        // The match ignores case, so "microsoft" and "MICROSOFT" both pass; a missing partner
        // query gives null, which never matches and goes to the error branch.
        if (SsoProvider.MICROSOFT.getName().equalsIgnoreCase(partner)) {

            String tenantId = uri.getQueryParameter(QUERY_TENANT_ID);
            // A URI without a tenantid query passes null here unchanged.
            azureAuthenticator.handleResult(this, tenantId);

        } else {

            LOGGER.error("Unsupported partner: {}", partner);

            finish();
        }
    }
}
