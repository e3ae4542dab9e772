/*
 * Suspending lookup, called from Java with an explicit continuation, that resolves the enterprise
 * identifier for a server configuration.
 */
package enrollment.organizationid;

import app.config.ServerConfig;

import kotlin.coroutines.Continuation;

public interface IdentityLookup {
    Object lookupIdentity(ServerConfig config, kotlin.coroutines.Continuation<? super EnterpriseIdentifier> continuation);
}
