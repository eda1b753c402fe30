/*
 * Hosts the app's navigation graph under a toolbar and a bottom navigation bar, and is the main
 * screen after launch. In onCreate, the user's permissions choose the start destination, and a
 * destination listener then turns the bottom bar, subtitle and Up arrow on or off for each screen.
 * A count from the view model attaches or detaches a badge view on the third bottom item. At
 * startup the FCM token is fetched and sent to the backend. Back presses go to the current
 * fragment first when it implements BackPressHandler.
 */
package com.renrivel.renrivel.page.main

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.firebase.messaging.FirebaseMessaging
import com.microsoft.appcenter.analytics.Analytics
import com.renrivel.renrivel.cn.R
import com.renrivel.renrivel.context.App
import com.renrivel.renrivel.context.UserContext
import com.renrivel.renrivel.data.remote.ApiDataSource
import com.renrivel.renrivel.di.activity.ActivityComponent
import com.renrivel.renrivel.di.activity.ActivityModule
import com.renrivel.renrivel.di.app.AppComponent
import com.renrivel.renrivel.utils.BackPressHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_main.*
import timber.log.Timber

class MainActivity : AppCompatActivity() {
  /**
   * Built once by obtainActivityComponent and cached here, so injection and the view model factory
   * use the same component.
   */
  private var activityComponent: ActivityComponent? = null
  private lateinit var navController: NavController
  private var badgeView: View? = null
  /**
   * Records whether badgeView is attached to navItemView, so showBadge and removeBadge never add
   * it twice or remove it when it is absent.
   */
  private var badgeShown: Boolean = false
  /**
   * Set by setupBadgeView. While it is null, showing or removing the badge does nothing and
   * badgeShown stays as it was.
   */
  private var navItemView: BottomNavigationItemView? = null
  @Inject
  lateinit var httpDataSource: ApiDataSource

  @Inject
  lateinit var userContext: UserContext

  /**
   * The view model is created lazily on first access, which in onCreate comes after inject has
   * run.
   */
  private val viewModel: MainViewModel by viewModels { obtainActivityComponent().viewModelFactory() }

  private fun showBadge() {
    if (badgeShown) {
      Timber.d("new event => badge already there")
      return
    }

    // If setupBadgeView has not run yet, nothing is attached and badgeShown stays false, so a
    // later call can still show the badge.
    navItemView?.let {
      it.addView(badgeView)
      badgeShown = true
    }
  }

  /**
   * Runs on every destination change, so these toolbar, window and orientation settings are put
   * back after any screen that changed them.
   */
  private fun applyWindowSettings() {
    toolbar?.visibility = View.VISIBLE

    window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window?.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)

    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
  }

  private fun getAppComponent(): AppComponent {
    return (this.application as App).appComponent()
  }

  /**
   * Fetch the FCM token and send it to the server
   */
  private fun fetchFcmToken() {
    FirebaseMessaging.getInstance()
      .token
      .addOnCompleteListener { onFcmTokenFetched(it) }
  }

  /**
   * Receives both successful and failed tasks. A failure is only logged and the token is not
   * requested again.
   */
  private fun onFcmTokenFetched(task: Task<String>) {
    if (!task.isSuccessful) {
      Timber.w(task.exception, "Fetching FCM registration token failed")
      return
    }

    // Get new FCM registration token
    val token = task.result
    Timber.i("FcmToken $token")
    sendFcmToken(token)
  }

  private fun hideBottomNav() {
    bottom_navigation_view.visibility = View.GONE
  }

  private fun onDestinationChanged(
    nc: NavController,
    nd: NavDestination,
    args: Bundle?
  ) {
    // When the navigation happens we need to reapply some params needed
    // for some of the destinations
    applyWindowSettings()
    // Only box_cameras_dest keeps its current subtitle. Every other destination clears it.
    when (nd.id) {
      R.id.box_cameras_dest -> {
        // Do nothing
      }
      else -> {
        toolbar.subtitle = null
      }
    }
    // Here we want to hide/show the bottom view depending on the
    // destination where we are
    when (nd.id) {
      R.id.devices_dest,
      R.id.settings_dest,
      R.id.stats_dest -> {
        showBottomNav()
      }
      R.id.events_dest -> {
        val robotId = args?.get("robot_id")
        // A missing bundle or key gives null, and null is not equal to -1. For example, with args
        // null, robotId is null and isCameraIdEmpty is false, so the condition holds and the
        // bottom bar is hidden.
        val isCameraIdEmpty = args?.get("camera_id") == -1
        if (robotId != null || (!isCameraIdEmpty)) {
          // Events of a single robot or camera have no bottom navigation
          supportActionBar?.setDisplayHomeAsUpEnabled(true)
          hideBottomNav()
        } else {
          showBottomNav()
        }
      }
      else -> {
        hideBottomNav()
      }
    }
  }

  private fun onNotificationCountChanged(
    count: Int
  ) = updateBadge(count)

  /**
   * For example, a count of 3 shows the badge, while 0 or -5 removes it.
   */
  private fun updateBadge(count: Int) {
    // A count above 0 shows the badge; 0 removes it.
    if (count <= 0) {
      removeBadge()
    } else {
      showBadge()
    }
  }

  private fun removeBadge() {
    if (!badgeShown) {
      Timber.d("event refreshed => already removed")
      return
    }

    navItemView?.let {
      it.removeView(badgeView)
      badgeShown = false
    }
  }

  /**
   * Send the FCM token to the backend
   */
  @SuppressLint("CheckResult")
  private fun sendFcmToken(token: String?) {
    // A null token sends no request at all.
    if (token == null) {
      return
    }

    // Both callbacks are empty, so the request's outcome has no effect on the screen.
    httpDataSource
      .setFcmToken(token)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeBy(
        onError = {},
        onSuccess = {}
      )
  }

  private fun setupBadgeView() {
    // The bottom bar's first child is treated as its menu view and item index 2 as the badged
    // item. The casts throw if the layout holds something else.
    val menuView = bottom_navigation_view.getChildAt(0) as BottomNavigationMenuView
    navItemView = menuView.getChildAt(2) as BottomNavigationItemView
    val inflater = LayoutInflater.from(this)
    // Inflated with menuView as parent only to get layout params, and not attached. showBadge adds
    // it later.
    badgeView = inflater.inflate(R.layout.notification_badge, menuView, false)
  }

  private fun showBottomNav() {
    bottom_navigation_view.visibility = View.VISIBLE
  }

  private fun trackScreenVisit() {
    val props = HashMap<String, String>()
    props.put("ApplicationId", "com.renrivel.renrivel.cn")
    props.put("BuildType", "release")
    props.put("Flavor", "cn")
    Analytics.trackEvent("MainActivityVisit", props)
  }

  /**
   * Returns the cached component if there is one. Otherwise it builds a component from the App's
   * component with this activity, stores it and returns it.
   */
  fun obtainActivityComponent(): ActivityComponent {
    return (
      activityComponent
        ?: getAppComponent()
          .activityComponent(ActivityModule(this))
          .also { activityComponent = it }
      )
  }

  override fun onBackPressed() {
    val navHostFragment = supportFragmentManager.findFragmentById(
      R.id.nav_host_fragment
    ) as? NavHostFragment

    // Only the first child fragment of the nav host is asked. If it handles the back press, it is
    // consumed; otherwise, or when there is no nav host or no fragment, the default back behaviour
    // runs.
    navHostFragment?.let { navHost ->
      if (navHost.childFragmentManager.fragments.isNotEmpty()) {
        val fragment = navHost.childFragmentManager.fragments[0]
        Timber.i("onBackPressed, $fragment")

        // Here we reroute the back button event to the current fragment
        if (fragment is BackPressHandler) {
          if (fragment.handleBackPressed()) return
        }
        super.onBackPressed()
      } else {
        super.onBackPressed()
      }
    } ?: super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must come before userContext is read below and before viewModel is first used.
    obtainActivityComponent().inject(this)

    // Track main activity visit
    trackScreenVisit()

    setContentView(R.layout.activity_main)
    setSupportActionBar(toolbar)
    val navHostFragment = supportFragmentManager
      .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    navController = navHostFragment.navController
    val graph = navController.graph
    // The start destination is changed on the graph and then assigned back, before the bottom bar
    // is wired to the controller.
    if (userContext.canViewStats()) {
      graph.setStartDestination(R.id.stats_dest)
    } else {
      // Start from the devices page and hide the stats tab
      graph.setStartDestination(R.id.devices_dest)
      bottom_navigation_view.menu.findItem(R.id.stats_dest).isVisible = false
    }
    navController.graph = graph
    bottom_navigation_view.setupWithNavController(navController)

    val topLevelDestinationIds = setOf(
      R.id.devices_dest,
      R.id.events_dest,
      R.id.settings_dest,
      R.id.stats_dest
    )

    // On these four destinations no Up arrow is shown; other destinations get one from the
    // navigation setup.
    val appBarConfiguration = AppBarConfiguration(topLevelDestinationIds)

    setupActionBarWithNavController(navController, appBarConfiguration)
    navController.addOnDestinationChangedListener(this::onDestinationChanged)
    // Prepared before the count is observed, so the first emitted value can attach the badge.
    setupBadgeView()

    // Updates arrive only while the activity's lifecycle is active, and each one decides whether
    // the badge is shown.
    viewModel.newEventState()
      .observe(this) { onNotificationCountChanged(it) }

    // Fetch FCM registration token
    fetchFcmToken()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // Returning true marks the Up event as consumed.
      android.R.id.home -> {
        // The Up button goes through the back press handling
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
