/*
 * Shows a dialog with a hint, a title, an icon and a configurable pair of OK/Cancel buttons, and
 * reports button clicks to an optional listener. Callers set the public fields before the dialog
 * is shown. Once the view exists, onViewCreated applies those fields through updateViews and wires
 * the buttons. updateViews can be called again after the fields change, as long as the view still
 * exists.
 */
package speedtest.apptest.master.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import speedtest.apptest.master.AppResources
import speedtest.apptest.master.vip.R

class GenericDialogFragment : DialogFragment() {
    var listener: DialogButtonListener? = null

    var hint: String? = null
    var title: String? = null
    /**
     * The value 1 picks the smile drawable and 2 picks the sad drawable; any other value falls
     * back to tips. The drawable sits to the right of the hint text.
     */
    var iconType: Int = 0
    var buttonMode: Int = 0 // 0 : ok only, 1 : cancel only, 2 : both, 3 : none

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window features must be requested before content is set, so this runs before inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.frg_genera_dg, container)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val dm = DisplayMetrics()
            // The width is set in onStart because the dialog window exists by then. For example, a
            // 1080px-wide display gives a width of 972px, while the height wraps the content.
            activity!!.windowManager.defaultDisplay.getMetrics(dm)

            it.window!!.setLayout(
                (dm.widthPixels * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    /**
     * Reads hint, title, iconType and buttonMode at call time. A null hint or title clears that
     * text.
     */
    fun updateViews(){
        requireView().findViewById<TextView>(AppResources.ViewIds.dgHint).text = hint
        requireView().findViewById<TextView>(AppResources.ViewIds.dgTitle).text = title
        when (iconType) {
            1 -> {
                requireView().findViewById<TextView>(AppResources.ViewIds.dgHint).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.smile, 0)
            }
            2 -> {
                requireView().findViewById<TextView>(AppResources.ViewIds.dgHint).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.sad, 0)
            }
            else -> {
                requireView().findViewById<TextView>(AppResources.ViewIds.dgHint).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.tips, 0)
            }
        }
        when (buttonMode) {
            1 -> {
                requireView().findViewById<Button>(AppResources.ViewIds.ok).visibility = View.GONE
                requireView().findViewById<Button>(AppResources.ViewIds.cancel).visibility = View.VISIBLE
            }
            2 -> {
                requireView().findViewById<Button>(AppResources.ViewIds.ok).visibility = View.VISIBLE
                requireView().findViewById<Button>(AppResources.ViewIds.cancel).visibility = View.VISIBLE
            }
            3 -> {
                requireView().findViewById<Button>(AppResources.ViewIds.ok).visibility = View.GONE
                requireView().findViewById<Button>(AppResources.ViewIds.cancel).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<Button>(AppResources.ViewIds.ok).visibility = View.VISIBLE
                requireView().findViewById<Button>(AppResources.ViewIds.cancel).visibility = View.GONE
            }
        }
    }

    private fun requireView(): View {
        // Throws when no view exists, which is before onCreateView returns or after the view is
        // destroyed.
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
    }

    private fun setupListeners() {
        updateViews()
        requireView().findViewById<Button>(AppResources.ViewIds.ok).setOnClickListener {
            // The dialog is dismissed before the listener runs. With no listener set, a click only
            // dismisses.
            this@GenericDialogFragment.dismiss()
            listener?.onConfirm()
        }
        requireView().findViewById<Button>(AppResources.ViewIds.cancel).setOnClickListener {
            this@GenericDialogFragment.dismiss()
            listener?.onCancel()
        }
    }

    interface DialogButtonListener {
        /**
         * The empty default body means implementers need only supply onCancel.
         */
        fun onConfirm() {}
        fun onCancel()
    }
}
