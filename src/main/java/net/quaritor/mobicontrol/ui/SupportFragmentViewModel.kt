/*
 * Builds a snapshot of company details, support contacts and terms-and-conditions decision data
 * for a support screen and publishes it through a state flow. The view model reads SupportInfo and
 * TcStorage inside a coroutine and emits one State per updateState call, starting with a call from
 * init. The nested Factory passes its injected dependencies straight into the constructor.
 */
package net.quaritor.mobicontrol.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.inject.Inject
import support.SupportInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.preconditions.Preconditions
import app.catalog.provider.CatalogSource
import terms.conditions.TcStorage

class SupportFragmentViewModel @Inject constructor(
    private val settingsStorage: SupportInfo,
    private val tcStorage: TcStorage,
    private val dispatcherProvider: CatalogSource
) : ViewModel() {
    /**
     * Starts as null so collectors can tell "not loaded yet" from a loaded State; only updateState
     * writes to it.
     */
    private val _currentState: MutableStateFlow<State?> = MutableStateFlow(null)
    val currentState: Flow<State?> = _currentState

    init {
        updateState()
    }

    fun updateState() {
        // Storage reads run on the context returned by unavailableCatalog(), and viewModelScope
        // cancels the work when the view model is cleared.
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()) {
            try {
                val tncDecision = tcStorage.decisionDatetimeLong
                _currentState.emit(
                    State(
                        companyName = settingsStorage.companyName,
                        supportPhone = settingsStorage.companyPhone,
                        supportEmail = settingsStorage.companyEmail,
                        companyIconPath = settingsStorage.companyIconPath,
                        tncDecision = tncDecision,
                        // The title is only looked up once a decision has been recorded
                        tncTitle = tncDecision.takeIf { it != 0L }?.run { tcStorage.heading }
                    )
                )
            } catch (e: Throwable) {
                // On failure nothing is emitted, so currentState keeps its previous value, which
                // is null if the first load fails.
                Preconditions.fail(e)
            }
        }
    }


    data class State(
        val companyName: String?,
        val supportPhone: String?,
        val supportEmail: String?,
        val companyIconPath: String?,
        val tncDecision: Long,
        val tncTitle: String?,
    ) {
        /**
         * True only when all three sections are empty, e.g. every contact field null and
         * tncDecision 0; a phone number alone makes it false.
         */
        val isNothingToShow: Boolean
            get() = noCompanySection() && noSupportSection() && noTncSection()

        fun noCompanySection() = companyName == null && companyIconPath == null
        fun noSupportSection() = supportPhone == null && supportEmail == null
        /**
         * Zero means no decision is recorded, the same test that skips the title lookup.
         */
        fun noTncSection() = tncDecision == 0L
    }

    class Factory @Inject constructor(
        private val settingsStorage: SupportInfo,
        private val tcStorage: TcStorage,
        private val dispatcherProvider: CatalogSource
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts supertypes, so a request for ViewModel itself gets
            // this class.
            if (modelClass.isAssignableFrom(SupportFragmentViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return SupportFragmentViewModel(settingsStorage, tcStorage, dispatcherProvider) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
