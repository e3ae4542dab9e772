package net.quaritor.mobicontrol.ui.views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import lockdown.auth.ButtonColors

/**
 * The session PIN screen's entry field (written from its callers): digits up to the PIN length,
 * each shown as a filled dot in the dot container, in the screen's base colour.
 */
class PinEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditText(context, attrs) {
    private var dotContainer: LinearLayout? = null
    private var dotColor = 0
    private var pinLength = 0
    private var listener: ((String) -> Unit)? = null

    val pin: String
        get() = text.toString()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                showDots()
                listener?.invoke(pin)
            }
        })
    }

    fun setDotContainer(container: LinearLayout, color: String) {
        dotContainer = container
        dotColor = ButtonColors.INSTANCE.parseColorOrDefault(color)
        showDots()
    }

    fun setPinLength(length: Int) {
        pinLength = length
        filters = arrayOf(InputFilter.LengthFilter(length))
        showDots()
    }

    fun setOnPinChangedListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun clearPin() {
        setText("")
    }

    private fun showDots() {
        val container = dotContainer ?: return
        container.removeAllViews()
        val size = (12 * resources.displayMetrics.density).toInt()
        for (i in 0 until pinLength) {
            val dot = View(context)
            dot.setBackgroundColor(dotColor)
            dot.alpha = if (i < pin.length) 1f else 0.3f
            container.addView(dot, LinearLayout.LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
    }
}
