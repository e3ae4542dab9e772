/*
 * Holds zero, one or many elements in a single Any? value: null means empty, a lone element is
 * stored as itself, and two or more live in an ArrayList.
 */
package coroutine.internal

internal class InlineList<E>
@Suppress("NOTHING_TO_INLINE")
internal inline fun <E> box(element: E? = null): Any? = element

@Suppress("NOTHING_TO_INLINE")
internal inline operator fun <E> Any?.plus(element: E): Any? {
    return when {
        this == null -> box(element)
        this is ArrayList<*> -> {
            @Suppress("UNCHECKED_CAST")
            (this as ArrayList<Any?>).add(element)
            // The existing list is mutated in place and returned as the same reference.
            box(this)
        }
        else -> {
            // create an array list of size 4
            val list = ArrayList<Any?>(4)
            // A second element turns the single stored value into a list holding the old value
            // followed by the new one.
            list.add(this)
            list.add(element)
            box(list)
        }
    }
}
