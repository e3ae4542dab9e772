/*
 * Copies a collection's elements into an object array, allowing for the collection yielding more
 * or fewer elements than its reported size. Both functions start from an array of the reported
 * size. They grow it by about 1.5x when the iterator keeps going past the end, and trim it when
 * the iterator stops early. toArrayInto fills the caller's array when it is large enough.
 * Otherwise it creates a new array of the same component type.
 */
package app.collections

object CollectionArrays {
    /**
     * Shared zero-length result for empty input, so no array is allocated in that case.
     */
    private val EMPTY_ARRAY: Array<Any?> = arrayOf<Any?>()

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            return EMPTY_ARRAY
        }
        // Size and iteration are checked separately, so a collection that reports elements but
        // iterates none still gets the empty result.
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            return EMPTY_ARRAY
        }
        var array: Array<Any?> = arrayOfNulls(size)
        var index = 0
        while (true) {
            val nextIndex = index + 1
            array[index] = iterator.next()
            if (nextIndex >= array.size) {
                if (!iterator.hasNext()) {
                    return array
                }
                // Grow by about 1.5x, capped just below Int.MAX_VALUE
                val expandedLength = (nextIndex * 3 + 1) ushr 1
                // If the multiplication overflows, expandedLength is not above nextIndex and the
                // fixed cap is used instead; at or past the cap there is no room left.
                val newLength = if (expandedLength > nextIndex) expandedLength else if (nextIndex >= 2147483645) throw OutOfMemoryError() else 2147483645
                array = array.copyOf(newLength)
                index = nextIndex
            } else if (!iterator.hasNext()) {
                // Fewer elements than reported size: the result is trimmed to the count actually
                // read.
                return array.copyOf(nextIndex)
            } else {
                index = nextIndex
            }
        }
    }

    @JvmStatic
    fun toArrayInto(collection: Collection<*>, destination: Array<Any?>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            // For empty input the first slot is set to null, marking where the elements end.
            if (destination.size > 0) {
                destination[0] = null
            }
            return destination
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (destination.size > 0) {
                destination[0] = null
            }
            return destination
        }

        // The caller's array is reused only if it can hold the reported size; otherwise a new
        // array with its runtime component type is created reflectively.
        var array: Array<Any?> = if (size <= destination.size) {
            destination
        } else {
            @Suppress("UNCHECKED_CAST")
            (java.lang.reflect.Array.newInstance(destination.javaClass.componentType, size) as Array<Any?>)
        }

        var index = 0
        while (true) {
            val nextIndex = index + 1
            array[index] = iterator.next()
            if (nextIndex >= array.size) {
                if (!iterator.hasNext()) {
                    return array
                }
                // Grow by about 1.5x, capped just below Int.MAX_VALUE
                val expandedLength = (nextIndex * 3 + 1) ushr 1
                val newLength = if (expandedLength > nextIndex) expandedLength else if (nextIndex >= 2147483645) throw OutOfMemoryError() else 2147483645
                array = array.copyOf(newLength)
                index = nextIndex
            } else if (!iterator.hasNext()) {
                // When a new array was made, it is trimmed to the count read; the caller's array
                // is never trimmed.
                if (array !== destination) {
                    return array.copyOf(nextIndex)
                }
                // In bounds because this branch runs only when nextIndex < array.size; the null
                // marks the end of the copied elements.
                destination[nextIndex] = null
                return destination
            } else {
                index = nextIndex
            }
        }
    }
}
