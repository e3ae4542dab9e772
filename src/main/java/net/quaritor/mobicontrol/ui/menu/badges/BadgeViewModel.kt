package net.quaritor.mobicontrol.ui.menu.badges

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The new-item counts of the drawer entries that carry a badge. Written from its caller
 * (MainActivity): requestUpdate reads every bound badge provider again, off the main thread; a
 * subscription gives the sum of the counts of the entries that its filter accepts (all entries
 * when none is given), each time that sum changes.
 */
class BadgeViewModel(private val providers: Map<BadgedElement, BadgeProvider>) : ViewModel() {

    private val counts = MutableStateFlow<Map<BadgedElement, Int>>(emptyMap())

    fun requestUpdate() {
        viewModelScope.launch(Dispatchers.IO) {
            counts.value = providers.mapValues { it.value.newItemCount }
        }
    }

    fun subscribeOnBadgeUpdate(): Flow<Int> = subscribeOnBadgeUpdate { true }

    fun subscribeOnBadgeUpdate(filter: (BadgedElement) -> Boolean): Flow<Int> =
            counts.map { current -> current.filterKeys(filter).values.sum() }.distinctUntilChanged()

    class Factory @Inject constructor(
            private val providers: Map<BadgedElement, @JvmSuppressWildcards BadgeProvider>
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = BadgeViewModel(providers) as T
    }
}
