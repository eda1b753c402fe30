/*
 * Robolectric tests that start the package's launch activity as a MainActivity and check what it
 * shows. A helper collects five values into one list: the current destination, the bottom bar's
 * visibility, the up flag, the toolbar subtitle and the fullscreen flag. Each navigation step can
 * then be checked with a single assert. Other tests cover the stats permission, the analytics log
 * line, posting the push token to a local HTTP server, and the events badge after pushes.
 */
package com.renrivel.renrivel.page.main

import android.os.Looper.getMainLooper
import android.view.View.*
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP as UP
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.google.firebase.messaging.*
import com.renrivel.renrivel.cn.R
import com.renrivel.renrivel.push.PushMessagingService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * The flag is written before launch because the activity reads it during setup; commit writes it
   * synchronously, so it is in place by then.
   */
  private fun start(viewStats: Boolean = false): MainActivity {
    app.getSharedPreferences("user", 0).edit().putBoolean("view_stats", viewStats).commit()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // asSubclass throws if the launcher class is not a MainActivity.
    return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(MainActivity::class.java), intent).setup().get()
  }

  /**
   * The up and fullscreen entries are masked, so each reads as its flag value when set and 0
   * otherwise.
   */
  private fun MainActivity.state() = listOf(
    findNavController(R.id.nav_host_fragment).currentDestination!!.id, bottom_navigation_view.visibility,
    supportActionBar!!.displayOptions and UP, toolbar.subtitle, window.attributes.flags and FLAG_FULLSCREEN
  )

  @Test
  fun opensStatsOnlyWithThePermission() {
    assertEquals(R.id.stats_dest, start(true).state()[0])
    val activity = start()
    // Without the permission the start screen is devices and the first bottom menu item is hidden.
    assertEquals(listOf(R.id.devices_dest, false), listOf(activity.state()[0], activity.bottom_navigation_view.menu.getItem(0).isVisible))
    // Repeated calls must return the same component instance.
    assertSame(activity.obtainActivityComponent(), activity.obtainActivityComponent())
  }

  @Test
  fun tracksTheScreenVisit() {
    start()
    // single() requires exactly one Analytics log entry, and the event name is its first word.
    assertEquals("MainActivityVisit", ShadowLog.getLogsForTag("Analytics").single().msg.substringBefore(" "))
  }

  @Test
  fun sendsThePushTokenToTheBackend() {
    val tokens = LinkedBlockingQueue<String>()
    // api_url must point at this loopback port for the token request to arrive here.
    val backend = HttpServer.create(InetSocketAddress("127.0.0.1", 18080), 0).apply { start() }
    backend.createContext("/fcm_token") { tokens.add(it.requestBody.reader().readText()); it.sendResponseHeaders(200, -1) }
    start()
    // poll waits up to ten seconds, since the request can arrive after start returns; a timeout
    // yields null and fails.
    assertEquals(FirebaseMessaging.getInstance().token.result, tokens.poll(10, TimeUnit.SECONDS))
    backend.stop(0)
  }

  @Test
  fun pushesKeepTheBadgeOnTheEventsTab() {
    // The events tab is the third item view inside the bottom bar's menu view.
    val eventsTab = (start().bottom_navigation_view.getChildAt(0) as ViewGroup).getChildAt(2) as ViewGroup
    val views = eventsTab.childCount
    repeat(2) {
      // After two pushes there is still only one extra child, so the badge is added once and then
      // reused.
      Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf()))
      // Runs the main-thread work queued by postValue, so the observer sees the new count.
      shadowOf(getMainLooper()).idle()
      assertEquals(views + 1, eventsTab.childCount)
    }
  }

  @Test
  fun pagesBackAndUp() {
    val activity = start()
    val nav = activity.findNavController(R.id.nav_host_fragment)
    nav.navigate(R.id.events_dest)
    // Without arguments the events screen is top level, with the bottom bar shown and no up arrow.
    assertEquals(listOf(R.id.events_dest, VISIBLE, 0, null, 0), activity.state())
    nav.navigate(R.id.events_dest, bundleOf("robot_id" to "r1"))
    // With a robot_id the same destination is a nested page, with the bottom bar gone and the up
    // arrow shown.
    assertEquals(listOf(R.id.events_dest, GONE, UP, null, 0), activity.state())
    nav.navigate(R.id.box_cameras_dest, bundleOf("box_name" to "Box 1"))
    // Idling lets the fragment create its view before it is clicked; the click enters fullscreen.
    shadowOf(getMainLooper()).idle()
    activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0].requireView().performClick()
    assertEquals(listOf(R.id.box_cameras_dest, GONE, UP, "Box 1", FLAG_FULLSCREEN), activity.state())
    // Up while in fullscreen only leaves fullscreen and stays on the box page.
    shadowOf(activity).clickMenuItem(android.R.id.home)
    assertEquals(listOf(R.id.box_cameras_dest, GONE, UP, "Box 1", 0), activity.state())
    // The next back press leaves the box page for the robot's events page.
    activity.onBackPressed()
    assertEquals(listOf(R.id.events_dest, GONE, UP, null, 0), activity.state())
  }
}
