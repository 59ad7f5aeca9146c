/*
 * Hosts a screen that runs handleIntent when it is first created and again when an existing
 * instance receives a new intent. Companion helpers launch the screen and show a
 * GenericDialogFragment filled from the given title, text, icon type and button mode.
 */
package speedtest.apptest.master.ui.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import speedtest.apptest.master.ui.dialog.GenericDialogFragment

class AdActivity : BaseActivity() {

    fun handleIntent() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent()
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, AdActivity::class.java)
            context.startActivity(intent)
        }


        /**
         * Any exception thrown while building or showing the dialog is caught and dropped, so the
         * caller gets neither a dialog nor an error.
         */
        fun showDialog(context: FragmentActivity, content: String, title: String, iconType: Int = 0, buttonMode: Int = 0) {
            try {
                val dialog = GenericDialogFragment()
                dialog.iconType = iconType
                dialog.buttonMode = buttonMode
                dialog.title = title
                dialog.hint = content
                dialog.show(context.supportFragmentManager, "ss")
            } catch (e: Exception) {
            }

        }
    }

}
