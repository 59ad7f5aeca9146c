package speedtest.apptest.master.data

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object InputMethodHelper {
    // Closes the soft keyboard opened for the view's window.
    fun hideSoftInput(view: View, context: Context) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
