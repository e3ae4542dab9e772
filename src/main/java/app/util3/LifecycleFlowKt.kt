package app.util3

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Collects this flow only while the owner's lifecycle is at least in [minState],
 * by default [Lifecycle.State.STARTED]. Collection is cancelled when the lifecycle
 * falls below that state and restarted when it reaches it again.
 */
fun <T> Flow<T>.collectWithLifecycle(
    owner: LifecycleOwner,
    minState: Lifecycle.State = Lifecycle.State.STARTED,
    collector: suspend (T) -> Unit,
): Job = owner.lifecycleScope.launch {
    // This suspends until the lifecycle is DESTROYED, so the returned Job completes only then or
    // on cancellation.
    owner.lifecycle.repeatOnLifecycle(state = minState) {
        // Each restart collects the flow again from its beginning.
        collect { collector(it) }
    }
}
