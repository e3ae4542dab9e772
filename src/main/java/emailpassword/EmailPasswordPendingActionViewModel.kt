/*
 * Builds configuration messages for an email account and sends them on the message bus, either to
 * apply the entered credentials or to report that the user canceled. Callers set settingsId first
 * and may turn off useIncomingCredentials. Each async method then fills a MessageBundle in a
 * coroutine on viewModelScope and returns its Job. The nested Factory builds instances from
 * injected dependencies.
 */
package emailpassword

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.catalog.provider.CatalogSource
import app.messagebus.Message2
import app.messagebus.MessageBundle
import app.messagebus.MessageBus
import com.google.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.preconditions.Preconditions
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EmailPasswordPendingActionViewModel(
    private val messageBus: MessageBus,
    private val dispatcherProvider: CatalogSource
) : ViewModel() {
    /**
     * Null until setSettingsId is called. Both async methods read it with !! inside the coroutine,
     * so it must still be non-null when the coroutine runs.
     */
    private var settingsId: String? = null
    /**
     * Defaults to true, so a new instance copies the incoming user name and password into the
     * outgoing fields.
     */
    private var useIncomingCredentials: Boolean = true

    fun setUseIncomingCredentials(useIncomingCredentials: Boolean) {
        this.useIncomingCredentials = useIncomingCredentials
    }

    fun setSettingsId(settingsId: String?) {
        this.settingsId = settingsId
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    fun createEmailAccountAsync(
        emailSettingsId: String, emailAddress: String, emailUserName: String, emailPassword: String,
        emailOutUserName: String, emailOutPassword: String
    ): Job {
        Preconditions.checkNotNull(settingsId)
        // Runs in viewModelScope, so the send is cancelled when the ViewModel is cleared. The
        // returned Job lets callers wait for it or cancel it.
        return viewModelScope.launch (dispatcherProvider.unavailableCatalog()) {
            val messageBundle = MessageBundle()

            messageBundle.putString("emailSettingsId", emailSettingsId)
            messageBundle.putString("emailAddress", emailAddress)
            messageBundle.putString("emailUserName", emailUserName)
            messageBundle.putString("emailPassword", emailPassword)

            // Example: with the flag true, emailUserName "a" and emailOutUserName "b", the bundle
            // gets emailOutUserName "a", and both emailOut parameters are ignored.
            if (useIncomingCredentials) {
                // The incoming credentials are also sent as the outgoing ones.
                messageBundle.putString("emailOutUserName", emailUserName)
                messageBundle.putString("emailOutPassword", emailPassword)
            } else {
                messageBundle.putString("emailOutUserName", emailOutUserName)
                messageBundle.putString("emailOutPassword", emailOutPassword)
            }

            val message = Message2(settingsId!!, "apply_configuration", messageBundle)
            messageBus.send(message)
        }
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    fun sendUserCanceledReportAsync(emailSettingsId: String, emailAddress: String): Job {
        Preconditions.checkNotNull(settingsId)
        // Sends only the id and the address, with no credentials, under "cancel_configuration".
        return viewModelScope.launch (dispatcherProvider.unavailableCatalog()) {
            val messageBundle = MessageBundle()
            messageBundle.putString("emailSettingsId", emailSettingsId)
            messageBundle.putString("emailAddress", emailAddress)
            messageBus.send(Message2(settingsId!!, "cancel_configuration", messageBundle))
        }
    }

    /**
     * Each create call returns a new instance that shares the injected bus and CatalogSource and
     * starts with settingsId null.
     */
    class Factory @Inject constructor(
        private val messageBus: MessageBus,
        private val dispatcherProvider: CatalogSource
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts any class this ViewModel can be assigned to, so ViewModel itself also
            // passes.
            if (!modelClass.isAssignableFrom(EmailPasswordPendingActionViewModel::class.java)) {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
            LOG.debug("new instance created")

            return EmailPasswordPendingActionViewModel(messageBus, dispatcherProvider) as T
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(EmailPasswordPendingActionViewModel::class.java)
    }
}
