/*
 * Builds flow combinators on kotlinx.coroutines internals, reachable because the file suppresses
 * visibility checks. combineThree runs combineInternal over three flows and emits transform of
 * their latest values, casting each slot back to its type; combineTwo delegates to zipImpl, which
 * pairs elements by position instead.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package flow.combine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal
import kotlinx.coroutines.flow.internal.zipImpl

public fun <T> nullArrayProvider(): () -> Array<T?>? = nullProvider()

public fun <T1, T2, T3, R> combineThree(
        flow1: Flow<T1>,
        flow2: Flow<T2>,
        flow3: Flow<T3>,
        transform: suspend (T1, T2, T3) -> R,
): Flow<R> = object : Flow<R> {
    override suspend fun collect(collector: FlowCollector<R>) {
        collector.combineInternal(arrayOf<Flow<Any?>>(flow1, flow2, flow3), nullArrayProvider()) { values ->
            emit(transform(values[0] as T1, values[1] as T2, values[2] as T3))
        }
    }
}

/**
 * Every call returns the same NullProvider singleton, typed for the caller.
 */
private fun <T> nullProvider(): () -> T? = NullProvider

public fun <T1, T2, R : Any?> combineTwo(
    flow1: Flow<T1>,
    flow2: Flow<T2>,
    transform: suspend (a: T1, b: T2) -> R
): Flow<R> = zipImpl(flow1, flow2, transform)
