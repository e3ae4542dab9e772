/*
 * Chains a transformation onto a ListenableFuture, giving a new future whose work runs as a
 * coroutine on the given executor.
 */
package app.work.futures

import androidx.arch.core.util.Function
import androidx.concurrent.futures.SuspendToFutureAdapter
import androidx.concurrent.futures.await
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import kotlinx.coroutines.asCoroutineDispatcher

fun <I, O> ListenableFuture<I>.map(
    transformation: Function<I, O>,
    executor: Executor,
): ListenableFuture<O> = SuspendToFutureAdapter.launchFuture(executor.asCoroutineDispatcher(), false) {
    // If the source future fails or is cancelled, this throws, so the transformation is skipped.
    val input = await()
    transformation.apply(input)
}
