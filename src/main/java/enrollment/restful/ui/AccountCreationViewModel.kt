/*
 * Wraps the account creation repository for the screen: it exposes the repository's integer state
 * as a flow, binds the repository to a lifecycle, and starts creation in viewModelScope.
 */
package enrollment.restful.ui

import account.AccountCreationRepository
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class AccountCreationViewModel(
    private val accountRepository: AccountCreationRepository
) : ViewModel() {

    /**
     * Set while a creation request runs. During that time a second createAccount call does nothing
     * and bindLifecycle skips binding.
     */
    private var creating: Boolean = false

    val statusFlow: Flow<Int>
        get() = accountRepository.observeState()

    fun bindLifecycle (activity: ComponentActivity, lifecycle: Lifecycle) {
        if (!creating) {
            accountRepository.bindToLifecycle(activity, lifecycle)
        }
    }

    fun createAccount(activity: ComponentActivity, token: String) {
        viewModelScope.launch {
            if (!creating) {
                creating = true
                accountRepository.requestAccountCreation(activity, token)
                creating = false
            }
        }
    }
}
