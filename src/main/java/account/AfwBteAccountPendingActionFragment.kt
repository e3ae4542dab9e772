/*
 * When run, this pending action fetches the stored enrollment token, lifts account restrictions,
 * removes existing accounts and opens BteAccountCreationActivity with the token. Its collaborators
 * come lazily from the global injector, and the work runs in a coroutine on the injected scope.
 */
package account

import android.content.Context
import android.content.Intent
import afw.provisioning.AccountRemover
import provisioning.TokenStore
import app.catalog.provider.CatalogSource
import app.dialog2.PendingActionFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.InjectorAccess
import net.quaritor.mobicontrol.account.BteAccountCreationActivity

class AfwBteAccountPendingActionFragment : PendingActionFragment() {
    private val taskStore by lazy { InjectorAccess.getInjector().getInstance(AccountRemover::class.java) }

    private val accountManager by lazy { InjectorAccess.getInjector().getInstance(AccountRestrictionController::class.java) }

    private val tokenStore by lazy { InjectorAccess.getInjector().getInstance(TokenStore::class.java) }

    private val appContext by lazy { InjectorAccess.getInjector().getInstance(Context::class.java) }

    private val scope by lazy { InjectorAccess.getInjector().getInstance(CoroutineScope::class.java) }

    private val dispatcher by lazy { InjectorAccess.getInjector().getInstance(CatalogSource::class.java) }

    /**
     * Launches the work and returns at once; if fetchToken gives null, nothing else happens.
     */
    override fun executePendingAction() {
        scope.launch(dispatcher.unavailableCatalog()) {
            val enrollToken = tokenStore.fetchToken()
            if (enrollToken != null) {
                // Restrictions are suspended before the accounts are removed and the creation
                // screen starts.
                accountManager.suspendRestrictions()
                taskStore.removeAccountsForReset()
                val enrollIntent = Intent(appContext, BteAccountCreationActivity::class.java)
                enrollIntent.putExtra("token", enrollToken)
                // NEW_TASK is needed because the activity is started from an injected Context
                // rather than from an activity.
                enrollIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                appContext.startActivity(enrollIntent)
            }
        }
    }
}
