/*
 * Singleton function object that returns null on every call.
 */
package flow.combine

internal object NullProvider : () -> Nothing? {
    override fun invoke(): Nothing? = null
}
