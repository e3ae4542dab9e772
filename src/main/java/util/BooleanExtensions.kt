package util

/**
 * Kotlin helpers that the screens call as extensions (written from their callers): a nullable
 * Boolean is true only when it is `true` (null is not), and `exhaustive` makes a `when` used as a
 * statement a checked expression, so a sealed type's missing branch fails to compile.
 */
fun Boolean?.isTrue(): Boolean = this == true

val <T> T.exhaustive: T
    get() = this
