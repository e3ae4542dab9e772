/*
 * Account setup contract that BteAccountCreationModule binds to AfwBteAccountManager;
 * processSetupAttempt uses the Kotlin suspend form, with a Continuation argument and an Object
 * result.
 */
package account;

import com.google.android.managementapi.accountsetup.model.AccountSetupAttempt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AccountSetupHandler {
    Object processSetupAttempt(AccountSetupAttempt attempt,
                               Continuation<? super Unit> continuation);

    void startSetup(String deviceId,
                    String mail,
                    String userId,
                    boolean isAicAgentPresent);

    void cancel();
}
