/*
 * Feeds a fixed array of fragments to a FragmentPagerAdapter: the page count is the array size,
 * and each position returns the fragment at that index.
 */
package speedtest.apptest.master.ui.devices

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Fragments page adapter
 */
class FragmentsPagerAdapter(fm: FragmentManager, private val fragments: Array<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
