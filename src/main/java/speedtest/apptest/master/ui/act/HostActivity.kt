/*
 * Hosts four test screens in a swipeable pager that is kept in step with a radio-button tab strip,
 * a navigation drawer and a toolbar whose title, menu icon and progress spinner change per page.
 * Checking a tab sets the pager's current item. Selecting a page re-checks the matching tab with
 * the tab listener detached, then redraws the toolbar, so the two never trigger each other in a
 * loop. Child screens can lock the pager, tabs and drawer while work runs, and can drive the
 * toolbar spinner through public methods.
 */
package speedtest.apptest.master.ui.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.RadioGroup

import kotlinx.android.synthetic.main.activity_host.*
import speedtest.apptest.master.data.AppActions
import speedtest.apptest.master.ui.devices.FragmentsPagerAdapter
import speedtest.apptest.master.ui.dialog.SignalFragment
import speedtest.apptest.master.ui.dialog.SpeedTestFragment
import speedtest.apptest.master.ui.dialog.WebTestFragment
import speedtest.apptest.master.ui.dialog.WifiFragment
import speedtest.apptest.master.vip.R
import speedtest.apptest.master.widget.CViewPager

class HostActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener {

  /**
   * Written by setCurrentTab each time a page is selected.
   */
  private var currentTab : Int  = 0

  /**
   * Loaded once in setupViews and reused by startProgressAnimation for the toolbar progress view.
   */
  private var rotateAnimation : Animation? = null

  //  Speed Fragment
  private val speedFragment = SpeedTestFragment()

  //  Wifi Inspect tab
  private val wifiFragment = WifiFragment()

  /**
   * Array order fixes the page indexes: 0 speed, 1 signal, 2 wifi, 3 web test. The tab-id mapping
   * and updateToolbarForTab use the same numbers, so reordering means changing all three. The
   * speed and wifi screens are also kept as fields so onNewIntent and page 2 can call them
   * directly.
   */
  private val fragments: Array<Fragment> =
      arrayOf(speedFragment,
          SignalFragment(),
          wifiFragment,
          WebTestFragment())

  lateinit var pagerAdapter: FragmentPagerAdapter

  override fun onCreate(savedInstanceState:  Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_host)
    setupViews()
  }

  /**
   * A missing "arg_test" extra counts as false. Both branches return the speed screen to its first
   * view, and true also starts a test through speedView when it is non-null. The pager itself is
   * not moved here. onCreate does not read this flag.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    if (intent != null) {
      if (intent.getBooleanExtra("arg_test",
              false)) {
        speedFragment.switchView(0)
        speedFragment.speedView?.startTestWithCheck()
      } else {
        speedFragment.switchView(0)
      }
    }
  }

  private fun setupViews() {
    setSupportActionBar(toolBar)
    rotateAnimation = AnimationUtils.loadAnimation(this,
        R.anim.rotate_progress)
    // set interpolator to be linear (i.e. constant speed)
    rotateAnimation!!.interpolator = LinearInterpolator()

    val toggle = ActionBarDrawerToggle(this,
        drawer_layout,
        toolBar,
        R.string.navigation_drawer_open,
        R.string.navigation_drawer_close)
    drawer_layout.addDrawerListener(toggle)
    toggle.syncState()
    nav_view.setNavigationItemSelectedListener(this)
    // Unknown radio ids fall back to page 0.
    tabs.setOnCheckedChangeListener(
        { _: RadioGroup, checkedId: Int ->
          viewPager.currentItem = when (checkedId) {
            R.id.speed -> 0
            R.id.signal -> 1
            R.id.wifi -> 2
            R.id.about -> 3
            else -> 0
          }
        })
    tabs.check(R.id.speed)

    //launcher the viewPager
    pagerAdapter = FragmentsPagerAdapter(supportFragmentManager,
        fragments)
    viewPager.adapter = pagerAdapter
    // With four pages, a limit of 4 covers every other page, so each fragment stays alive once
    // created and keeps its state while the user swipes.
    viewPager.offscreenPageLimit = 4

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(position: Int,
          positionOffset: Float,
          positionOffsetPixels: Int) {
      }

      // This also fires when a tab check changes currentItem. In that case checkTab re-checks the
      // already checked tab.
      override fun onPageSelected(position: Int) {
        setCurrentTab(position)
        checkTab(position)
      }
    })
    //Back to index tab
    toolBarTitle.setText(getString(R.string.tab_speed))
    // Sets the same toolbar state that updateToolbarForTab gives page 0, so the first page looks
    // right before any page change.
    toolBarMenu.setImageResource(R.mipmap.history)
    toolBarMenu.setOnClickListener({
      logAnalyticsEvent("EVENT_GO_HISTORY",
          "toolbar")
      openHistory()
    })
  }

  /**
   * Assumes the tab children are in page order. A position without a child would make getChildAt
   * return null. The listener is detached so the check does not set currentItem again, then an
   * identical mapping is reattached.
   */
  private fun checkTab(position: Int) {
    tabs.setOnCheckedChangeListener(null)
    tabs.check(tabs.getChildAt(position).id)
    updateToolbarForTab(position)

    tabs.setOnCheckedChangeListener(
        { _: RadioGroup, checkedId: Int ->
          viewPager.currentItem = when (checkedId) {
            R.id.speed -> 0
            R.id.signal -> 1
            R.id.wifi -> 2
            R.id.about -> 3
            else -> 0
          }
        })
  }

  fun startProgressAnimation() {
    // Clearing first makes a repeated call restart the rotation instead of stacking animations.
    progressBar.clearAnimation()
    progressBar.startAnimation(rotateAnimation)
  }

  fun stopProgressAnimation() {
    progressBar.clearAnimation()
  }

  fun setProgressClickListener(listener: View.OnClickListener) {
    progressBar.setOnClickListener(listener)
  }

  fun openHistory() {
    startActivity(Intent(this,
        ReportActivity::class.java))
  }

  //  Update action bar (toolBar) according to each fragment
  private fun updateToolbarForTab(position: Int) {
    when (position) {
      0 -> {
        toolBarTitle.setText(getString(R.string.tab_speed))
        toolBarMenu.setImageResource(R.mipmap.history)
        toolBarMenu.visibility = View.VISIBLE
        toolBarMenu.setOnClickListener({
          logAnalyticsEvent("EVENT_GO_HISTORY",
              "toolbar")
          openHistory()
        })
        progressBar.visibility = View.GONE
        progressBar.clearAnimation()
        logAnalyticsEvent("EVENT_TAB_SWITCH",
            "SpeedFragment")
      }
      1 -> {
        toolBarTitle.setText(getString(R.string.tab_signal))
        // Resource id 0 clears the icon.
        toolBarMenu.setImageResource(0)
        toolBarMenu.setOnClickListener(null)
        toolBarMenu.visibility = View.GONE
        progressBar.visibility = View.GONE
        logAnalyticsEvent("EVENT_TAB_SWITCH",
            "SignalFragment")
      }
      // Shows the progress view and hides the menu, and resets the wifi scan UI each time this
      // page is entered.
      2 -> {
        toolBarTitle.setText(getString(R.string.tab_wifi))
        toolBarMenu.setImageResource(R.mipmap.rescan)
        toolBarMenu.setOnClickListener(null)
        progressBar.visibility = View.VISIBLE
        toolBarMenu.visibility = View.GONE
        wifiFragment.resetScanUi()
        logAnalyticsEvent("EVENT_TAB_SWITCH",
            "WIfiFragment")
      }
      3 -> {
        toolBarTitle.setText(getString(R.string.tab_detect))
        toolBarMenu.setImageResource(0)
        toolBarMenu.setOnClickListener(null)
        progressBar.visibility = View.GONE
        toolBarMenu.visibility = View.GONE
        logAnalyticsEvent("EVENT_TAB_SWITCH",
            "WebCheckFragment")
      }
    }
  }

  override fun onBackPressed() {
    // Back closes an open drawer before it can leave the activity.
    if (drawer_layout.isDrawerOpen(Gravity.START)) {
      drawer_layout.closeDrawer(Gravity.START)
    } else {
      super.onBackPressed()
    }
  }

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.nav_manage -> {
        startActivity(Intent(this,
            SettingActivity::class.java))
        logAnalyticsEvent("EVENT_OPEN_DRAW",
            "SettingActivity")
      }
      R.id.nav_share -> {
        AppActions.shareApp(this)
        logAnalyticsEvent("EVENT_OPEN_DRAW",
            "SHARE")
      }
      R.id.nav_thumb -> {
        AppActions.rateApp(this)
        logAnalyticsEvent("EVENT_OPEN_DRAW",
            "RATE")
      }
      R.id.nav_select -> {
        startActivity(Intent(this,
            AddAppActivity::class.java))
        logAnalyticsEvent("EVENT_OPEN_DRAW",
            "AddAppActivity")
      }
    }

    // The drawer closes for every item, including ids not matched above. Returning true marks the
    // item as selected.
    drawer_layout.closeDrawer(Gravity.START)
    return true
  }

  /**
   * The RadioGroup and each of its buttons are disabled separately, because disabling the group
   * leaves its children clickable. setDisableScroll blocks swiping, and the drawer is held closed
   * until unlockPager is called.
   */
  fun lockPager() {
    viewPager.isEnabled = false
    tabs.isEnabled = false
    for (i in 0 until tabs.childCount) {
      tabs.getChildAt(i).isEnabled = false
    }
    viewPager.setDisableScroll(true)
    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
  }

  fun unlockPager() {
    viewPager.isEnabled = true
    tabs.isEnabled = true
    for (i in 0 until tabs.childCount) {
      tabs.getChildAt(i).isEnabled = true
    }
    drawer_layout.isEnabled = true
    viewPager.setDisableScroll(false)
    drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
  }

  fun setCurrentTab(index: Int) {
    currentTab = index
  }

  companion object {
    /**
     * test defaults to true, so start(context) asks for a test to begin on the speed screen.
     */
    fun start(context: Context,
        test: Boolean = true) {
      val intent = Intent(context,
          HostActivity::class.java)
      intent.putExtra("arg_test",
          test)
      context.startActivity(intent)
    }
  }
}
