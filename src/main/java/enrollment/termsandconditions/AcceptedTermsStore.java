package enrollment.termsandconditions;

import com.google.inject.Inject;

import certificates.CredentialVerifier;
import kotlin.coroutines.Continuation;
import terms.conditions.TcStorage;

/**
 * Written from its caller (TallaZoTermsAndConditionRepositoryImp.store, which hands it the accepted
 * terms' URL and heading): keeps them as the terms and conditions' link and heading.
 */
public class AcceptedTermsStore implements CredentialVerifier {
    private final TcStorage storage;

    @Inject
    public AcceptedTermsStore(TcStorage storage) {
        this.storage = storage;
    }

    @Override
    public Object verifyCredentials(String url, String heading, Continuation<? super Boolean> continuation) {
        storage.setLink(url);
        storage.setHeading(heading);
        return Boolean.TRUE;
    }
}
