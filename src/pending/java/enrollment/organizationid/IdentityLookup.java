package enrollment.organizationid;

import app.config.ServerConfig;

import wh.Continuation;

public interface IdentityLookup {
    /**
     * The result is delivered through the continuation; the return value is untyped.
     */
    Object lookupIdentity(ServerConfig config, Continuation<? super EnterpriseIdentifier> continuation);
}
