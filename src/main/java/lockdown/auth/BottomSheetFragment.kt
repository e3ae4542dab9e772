/*
 * Base bottom-sheet dialog fragment that puts a rounded background on the sheet when the dialog
 * appears and opens the sheet fully expanded. The background is swapped in the show listener, when
 * the sheet view is looked up from the dialog. Expansion is set in onStart, once the fragment's
 * view has a parent.
 */
package lockdown.auth

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The superclass builds a BottomSheetDialog, so this cast holds; the cast is what gives
        // access to the sheet view by its material id.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            // Replace the default sheet background with the rounded one once the sheet is shown
            val bottomSheet: View? = dialog.findViewById(R.id.design_bottom_sheet)
            bottomSheet?.background = ContextCompat.getDrawable(
                requireContext(),
                net.quaritor.mobicontrol.core.R.drawable.rounded_bottom_sheet_background
            )
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        (view?.parent as? View)?.let { parent ->
            val behavior = BottomSheetBehavior.from(parent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With collapsed skipped, dragging the sheet down hides it instead of stopping at a
            // peek height.
            behavior.skipCollapsed = true
        }
    }
}
