package coroutine.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Each element is stored with the value its update returned, at the same index.
 */
internal class ThreadState(
    @JvmField val context: CoroutineContext,
    size: Int
) {
    private var index = 0
    /**
     * Sized by the element count, so restore expects append to have filled every slot.
     */
    private val values = arrayOfNulls<Any?>(size)
    private val elements = arrayOfNulls<ThreadContextElement<Any?>>(size)

    fun append(
        element: ThreadContextElement<*>,
        oldValue: Any?
    ) {
        values[index] = oldValue
        elements[index] = element as ThreadContextElement<Any?>
        index++
    }

    fun restore(context: CoroutineContext) {
        // we have to restore elements in backward order
        // assuming that we have 3 context elements (providers) A, B, and C
        // we enter (update thread context in this order): A, B, C
        // and have to restore them: C, B, A
        // we write & access our elements & values in the FORWARD ORDER
        // and just read them in the reversed order
        for (i in elements.indices.reversed())
            elements[i]!!.restoreThreadContext(context, values[i])
    }
}
