/*
 * Small helpers for strings, lists, numbers and org.json values; each function stands alone and
 * keeps no state. The JSON helpers come in two styles: toStringList lets JSONException escape to
 * the caller, while toListOfStrings, toSafeJSONArray and toSafeJSONObject catch it and return what
 * they have or an empty container.
 */
package com.bd.android.shared.extensions

import java.text.DecimalFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Finds the earliest position in text of any delimiter, and ties keep the delimiter listed first
 * because the test is strictly less. Example: text "a,b;c" with [";", ","] gives (1, ","). When
 * none occurs the result is (text.length, ""), and an empty delimiter matches at 0.
 */
fun String.firsIndexOfBetween(text:String, delimiters:List<String>):Pair<Int, String> {
    var index = text.length
    var delimiter = ""
    delimiters.forEach{it ->
        val i = text.indexOf(it)
        if (i!=-1 && i < index) {
            index = i
            delimiter = it
        }
    }
    return Pair(index, delimiter)
}

fun Locale.getFullLanguage(): String {
    return this.language + "-"+this.country
}


fun getStringWithSeparators(num:Long):String {
    val formatter = DecimalFormat("#,###")
    return formatter.format(num)
}
fun List<*>.areEqual(newList:List<*>):Boolean {
    return when {
        // The size check is required because zip stops at the shorter list, so [1,2] and [1,2,3]
        // would otherwise compare equal.
        this.size != newList.size -> false
        else -> zip(newList).all { (x, y) -> x == y }
    }
}
fun List<*>.areNotEqual(newList:List<*>):Boolean {
    return !this.areEqual(newList)
}




/* Negated form of String.isNullOrEmpty() */
fun String?.isNotNullOrEmpty(): Boolean {
    return !this.isNullOrEmpty()
}



/**
 * Without checkForNull, a null or empty receiver counts as the same: "" against "a" gives false,
 * but gives true when checkForNull is set.
 */
fun String?.isNotTheSame(otherString: String, checkForNull:Boolean = false): Boolean {
    return if (checkForNull) {
        this != otherString
    } else {
        this.isNotNullOrEmpty() && this != otherString
    }

}

/*Returns the value for the key only if the key exists, otherwise null*/
fun JSONObject.optIntIfExists(key: String): Int? {
    if (has(key)) {
        return optInt(key)
    }
    return null
}

fun JSONObject.optLongIfExists(key: String): Long? {
    if (has(key)) {
        return optLong(key)
    }
    return null
}

fun JSONObject.optStringIfExists(key: String): String? {
    if (has(key)) {
        return optString(key)
    }
    return null
}


/*@Params - Double number to properly rounded and Integer for number of decimal places*/
fun round(number: Double, decimalPlaces: Int): Double {
    var rounding = 1.0
    // rounding becomes 10^decimalPlaces, so round(3.14159, 2) scales to 314.159, rounds to 314 and
    // returns 3.14.
    repeat(decimalPlaces) { _ -> rounding *= 10.0 }
    return kotlin.math.round(number * rounding) / rounding
}

fun <T> Iterable<T>.sumByLong(selector: (T) -> Long): Long {
    var sum: Long = 0
    for (element in this) {
        // An empty iterable gives 0, and a sum past Long.MAX_VALUE wraps without error.
        sum += selector(element)
    }
    return sum
}

fun List<String>?.toJSONArray(): JSONArray {
    val array = JSONArray()
    this?.forEach {
        array.put(it)
    }
    return array
}

@Throws(JSONException::class)
fun toStringList(array: JSONArray?): List<String> {
    if (array == null) {
        return emptyList()
    }
    val ret = ArrayList<String>()
    for (i in 0 until array.length()) {
        val s = array.getString(i)
        ret.add(s)
    }
    return ret
}


//stops at the first unreadable element, keeping the ones read before it
fun JSONArray?.toListOfStrings():List<String> {
    val ret = ArrayList<String>()
    if (this != null) {
        try {
            for (i in 0 until length()) {
                val s = getString(i)
                ret.add(s)
            }
        } catch (ex: JSONException) {
        }
    }
    return ret
}


fun String.toSafeJSONArray(): JSONArray {
    return try {
        // Malformed text yields an empty array, which callers cannot tell apart from parsing "[]".
        JSONArray(this)
    } catch (jex: JSONException) {
        JSONArray()
    }
}

fun String.toSafeJSONObject(): JSONObject {
    return try {
        JSONObject(this)
    } catch (e: JSONException) {
        JSONObject()
    }
}
