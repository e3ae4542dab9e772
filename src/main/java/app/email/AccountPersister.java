/*
 * Write side for string-keyed maps of email accounts: storing them, applying key-value policy
 * parameters to them and deleting them, each of which may throw FeatureException.
 */
package app.email;

import app.feature.FeatureException;

import app.util2.KeyValueStore;

import java.util.Map;

public interface AccountPersister {
    void store(Map<String, EmailAccount2> accounts) throws FeatureException;

    void applySettings(Map<String, EmailAccount2> accounts, KeyValueStore policyParams) throws FeatureException;

    void delete(Map<String, EmailAccount2> accounts) throws FeatureException;
}
