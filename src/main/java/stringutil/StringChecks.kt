package stringutil

/**
 * True for one letter or digit: a character key of a PIN keypad, as the shared device's session
 * PIN screen tells them from its other keys (its OK key's label, "OK", is no character key).
 */
fun String.isAlphaNumeric(): Boolean = length == 1 && this[0].isLetterOrDigit()
