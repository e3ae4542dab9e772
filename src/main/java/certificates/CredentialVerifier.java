/*
 * Declares one suspend-style check of a username and password that resolves to a Boolean.
 */
package certificates;

import kotlin.coroutines.Continuation;

public interface CredentialVerifier {

    Object verifyCredentials(String username, String password, Continuation<? super Boolean> continuation);
}
