/*
 * Extension helpers let fragments observe a BaseViewModel's state and events while a lifecycle is
 * at least minState, STARTED by default. Property helpers map each state to selected properties,
 * drop consecutive equal results, and hand the values to the collector. The default
 * viewLifecycleOwner is read at call time, so call these only once the fragment's view exists.
 */
package app.mvi

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util3.Tuples
import app.util3.collectWithLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.reflect.KProperty1

abstract class MviBaseFragment : Fragment() {
    fun <E : Any> BaseViewModel<*, E>.collectEvents(
        owner: LifecycleOwner = viewLifecycleOwner,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        collector: suspend (E) -> Unit
    ) =
        events.collectWithLifecycle(owner, minState, collector)

    fun <S : ViewState> BaseViewModel<S, *>.collectState(
        owner: LifecycleOwner = viewLifecycleOwner,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        collector: suspend (S) -> Unit
    ) = state.collectWithLifecycle(owner, minState, collector)

    /**
     * Reads the current state once, without collecting or subscribing.
     */
    fun <S : ViewState> BaseViewModel<S, *>.getCurrentState() = state.value


    fun <S : ViewState, P1, P2> BaseViewModel<S, *>.collectStateProperties(
        prop1: KProperty1<S, P1>,
        prop2: KProperty1<S, P2>,
        owner: LifecycleOwner = viewLifecycleOwner,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        collector: suspend (P1, P2) -> Unit
    ) : Job {
        // Bundling both properties into one tuple makes distinctUntilChanged compare them together
        // by the tuple's equals, so a state change touching neither property does not reach the
        // collector.
        val flow : Flow<Tuples.Tuple2<P1,P2>> = state.map { Tuples.Tuple2(prop1.get(it),prop2.get(it)) }
            .distinctUntilChanged()
        return owner.lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the lifecycle drops below minState and
            // starts it again on return; cancelling the returned Job stops it for good.
            owner.lifecycle.repeatOnLifecycle(minState) {
                flow.collect { val (a,b) = it; collector(a,b) }
            }
        }
    }

    fun <S : ViewState, P1> BaseViewModel<S, *>.collectStateProperty(
        prop1: KProperty1<S, P1>,
        owner: LifecycleOwner = viewLifecycleOwner,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        collector: suspend (P1) -> Unit
    ) = state.map{ prop1.get(it) }
        .distinctUntilChanged()
        .collectWithLifecycle(owner, minState, collector)

    /**
     * collector is crossinline because it runs inside the launched coroutine, not in this inlined
     * body.
     */
    inline fun <S : ViewState, P1, P2, P3> BaseViewModel<S, *>.collectStateProperties(
        prop1: KProperty1<S, P1>,
        prop2: KProperty1<S, P2>,
        prop3: KProperty1<S, P3>,
        owner: LifecycleOwner = viewLifecycleOwner,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        crossinline collector: suspend (P1, P2, P3) -> Unit
    ) : Job {
        val flow = state.map { Tuples.Tuple3(prop1.get(it),prop2.get(it),prop3.get(it)) }.distinctUntilChanged()
        return owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(minState) {
                flow.collect { val (a,b,c) = it; collector(a,b,c) }
            }
        }
    }

}
