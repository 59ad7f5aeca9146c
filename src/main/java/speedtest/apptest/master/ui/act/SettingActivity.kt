/*
 * Hosts the app's preference screen under a toolbar whose navigation button closes the activity.
 * Each onCreate places a new SettingFragment into the R.id.content container, and the fragment
 * fills itself from the setting_pref XML resource.
 */
package speedtest.apptest.master.ui.act

import android.os.Bundle
import android.preference.PreferenceFragment
import android.support.v7.widget.Toolbar
import speedtest.apptest.master.AppResources
import speedtest.apptest.master.vip.R

class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_setting)
        setupView()
    }

    fun setupView() {
        setSupportActionBar(findViewById(AppResources.ViewIds.toolBar))
        findViewById<Toolbar>(AppResources.ViewIds.toolBar).setNavigationOnClickListener {
            finish()
        }
        // commitAllowingStateLoss lets the replace go through even after the state was saved,
        // though that change may then not be restored.
        getFragmentManager().beginTransaction().replace(R.id.content, SettingFragment()).commitAllowingStateLoss()
    }


    class SettingFragment : PreferenceFragment() {


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.setting_pref)
        }

        /**
         * Only defers to the superclass and adds nothing.
         */
        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
