/*
 * Holds four mutable edge coordinates, and toString prints them as left, top, right, bottom.
 */
package net.quaritor.mobicontrol.appcontrol

@Suppress("DataClassShouldBeImmutable")
data class RectData(
    var left: Double,
    var top: Double,
    var right: Double,
    var bottom: Double,
) {
    override fun toString() = "$left, $top, $right, $bottom"
}
