package app.mvi

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * A screen's view model: the state that it shows ([state], always holding the latest) and the
 * one-off events for it ([events], each delivered once). Written from its callers (the device
 * configuration view model, MviBaseFragment): [setState] derives the next state from the current
 * one, [sendEvent] queues an event until the screen collects it.
 */
abstract class BaseViewModel<S : ViewState, E : Any>(initialState: S) : ViewModel() {

    private val mutableState = MutableStateFlow(initialState)
    private val eventChannel = Channel<E>(Channel.UNLIMITED)

    val state: StateFlow<S> = mutableState.asStateFlow()

    val events: Flow<E> = eventChannel.receiveAsFlow()

    protected fun setState(reducer: S.() -> S) {
        mutableState.update(reducer)
    }

    protected fun sendEvent(event: E) {
        eventChannel.trySend(event)
    }
}
