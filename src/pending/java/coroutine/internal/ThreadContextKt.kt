/*
 * Saves and restores the thread-local state of a coroutine context's thread context elements.
 * enterThreadContext returns NO_THREAD_ELEMENTS when there are none, the old value itself when
 * there is one, or a ThreadState holding every element's old value when there are several.
 * restoreThreadContext takes that result with the same context and undoes it.
 */
package coroutine.internal

import coroutine.internal.f0_2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

@JvmField
internal val NO_THREAD_ELEMENTS = f0_2("NO_THREAD_ELEMENTS")

// Counts the thread context elements; while only one is found, the element itself is kept
private val countElements: (Any?, CoroutineContext.Element) -> Any? =
    { countOrElement, element ->
        if (element is ThreadContextElement<*>) {
            val count = countOrElement as? Int ?: 1 // a non-Int value is the single element found so far
            // For elements A and B, the fold starts at 0. A becomes the result, then B reads A as
            // 1 and yields 2.
            if (count == 0) element else count + 1
        } else countOrElement
    }

/**
 * Keeps the first ThreadContextElement found during the fold and ignores the rest.
 */
private val findUpdater: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? =
    { updater, element ->
        if (updater != null) updater
        else if (element is ThreadContextElement<*>) element else null
    }

internal fun restoreThreadContext(context: CoroutineContext, cNames: Any?) {
    if (cNames === NO_THREAD_ELEMENTS) return
    if (cNames is ThreadState) {
        cNames.restore(context)
        return
    }
    // slow-path - use updaters
    (context.fold(null, findUpdater) as ThreadContextElement<Any?>).restoreThreadContext(context, cNames)
}

internal fun threadContextSize(coroutineContext: CoroutineContext) =
    coroutineContext.fold(0, countElements)!!

private val updateState: (ThreadState, CoroutineContext.Element) -> ThreadState =
    { threadState, element ->
        if (element is ThreadContextElement<*>) {
            val oldEl = element.updateThreadContext(threadState.context)
            threadState.append(element, oldEl)
        }
        threadState
    }

internal fun enterThreadContext(coroutineContext: CoroutineContext, count: Any?): Any? {
    // A precomputed count from threadContextSize can be passed in to avoid refolding; null
    // triggers a recount.
    val elementsCount = count ?: threadContextSize(coroutineContext)
    return when {
        elementsCount == 0 -> NO_THREAD_ELEMENTS
        // An Int here means two or more elements. Each one updates the thread in fold order, and
        // its old value is appended so that restore can undo them in reverse.
        elementsCount is Int -> coroutineContext.fold(ThreadState(coroutineContext, elementsCount), updateState)
        else -> {
            (elementsCount as ThreadContextElement<Any?>).updateThreadContext(coroutineContext)
        }
    }
}
