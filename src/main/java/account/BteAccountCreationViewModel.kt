/*
 * Exposes an account creation repository to a screen by forwarding its state flow and lifecycle
 * binding. Creation requests run in viewModelScope, and only one runs at a time.
 */
package account

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class BteAccountCreationViewModel(
    private val accountCreationRepository: AccountCreationRepository
) : ViewModel() {

    /**
     * Set while a creation request runs. A second request or an attach during that time is
     * ignored.
     */
    private var inProgress: Boolean = false

    fun observeStatus(): Flow<Int> {
        return accountCreationRepository.observeState()
    }

    fun attach(activity: ComponentActivity, lifecycle: Lifecycle) {
        if (!inProgress) {
            accountCreationRepository.bindToLifecycle(activity, lifecycle)
        }
    }

    fun detach() {
        accountCreationRepository.reset()
    }

    fun prepareEnvironmentAndCreateAccount(activity: ComponentActivity, token: String) {
        viewModelScope.launch {
            if (!inProgress) {
                inProgress = true
                accountCreationRepository.requestAccountCreation(activity, token)
                inProgress = false
            }
        }
    }
}
