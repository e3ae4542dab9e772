/*
 * Date, collection, formatting and span helpers declared inside an object, so callers must import
 * them from Extensions. The DateTime helpers chain: getUtcTime builds on getTimeZoneOffset, and
 * the midnight and week-start helpers build on getUtcTime; each reads the current clock instead of
 * the receiver's value.
 */
package com.bd.android.shared.extensions

import android.net.Uri
import android.text.Spannable
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.text.style.URLSpan

import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date
import java.util.NoSuchElementException

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object Extensions {
    private val UTC: DateTimeZone
        get() = DateTimeZone.UTC

    /**
     * This is the default zone's offset at the current instant in milliseconds, for example
     * 7,200,000 for UTC+2.
     */
    fun DateTime.getTimeZoneOffset(): Int =
        DateTimeZone.getDefault().getOffset(
            DateTime.now().millis
        )

    /**
     * Shifts the current UTC time by the local offset, giving a UTC-zoned DateTime whose fields
     * show the local wall-clock time.
     */
    fun DateTime.getUtcTime(): DateTime =
        DateTime.now(UTC).plusMillis(
            getTimeZoneOffset()
        )

    fun DateTime.getUtcMidnightTime(): DateTime =
        getUtcTime().withTimeAtStartOfDay()

    /**
     * withDayOfWeek(1) moves to Monday of the same ISO week.
     */
    fun DateTime.getUtcStartOfWeekTime(): DateTime =
        getUtcMidnightTime().withDayOfWeek(1).withTimeAtStartOfDay()

    fun <T> MutableList<T>.addNew(newList: List<T>) {
        // If newList is the receiver itself, clear empties it first and nothing is added back.
        clear()
        addAll(newList)
    }

    inline fun <T> T.applyIf(condition: Boolean, block: T.() -> Unit): T {
        return apply {
            if (condition) {
                block()
            }
        }
    }

    fun <K, V> Map<K, V>.getOrThrow(key: K): V {
        // A key mapped to a null value also throws, since ?: cannot tell it from a missing key.
        return this[key] ?: throw NoSuchElementException("Key $key not found in map")
    }

    inline fun <T, R> T?.withNotNull(block: T.() -> R): R? = this?.let(block)

    fun String.toUri(): Uri = Uri.parse(this)

    fun <T> Collection<T>?.notEmpty(): Boolean {
        return !this.isNullOrEmpty()
    }

    fun Int.toFormattedString(): String {
        return NumberFormat.getInstance().format(this)
    }

    fun Date.toFormattedString(): String {
        return DateFormat.getDateInstance().format(this)
    }

    fun Long.toFormattedString(): String {
        return NumberFormat.getInstance().format(this)
    }

    fun Double.round(decimalPlaces: Int): Double {
        var rounding = 1.0
        repeat(decimalPlaces) { rounding *= 10.0 }
        return kotlin.math.round(this * rounding) / rounding
    }

    fun Spannable.removeAllUrlSpanUnderline() {
        // The URL spans are kept, and an UnderlineSpan subclass whose draw-state update turns the
        // underline off is added over each one's range.
        getSpans(0, length, URLSpan::class.java).forEach {
            setSpan(object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false
                }
            }, getSpanStart(it), getSpanEnd(it), 0)
        }
    }

    fun String.toSafeInt(defaultValue: Int = 0): Int {
        return try {
            toInt()
        } catch (e: NumberFormatException) {
            defaultValue
        }
    }
}
