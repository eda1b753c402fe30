/*
 * Shows a dark grey placeholder for one box and puts the box name from the arguments in the
 * toolbar subtitle. Tapping the placeholder switches the activity to landscape fullscreen with the
 * toolbar hidden. While fullscreen, the next back press is used up to restore portrait and the
 * toolbar.
 */
package com.renrivel.renrivel.page.box

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.*
import androidx.fragment.app.Fragment
import com.renrivel.renrivel.utils.BackPressHandler
import kotlinx.android.synthetic.main.activity_main.toolbar

class BoxCamerasFragment : Fragment(), BackPressHandler {
  private var fullscreen = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    requireActivity().toolbar.subtitle = requireArguments().getString("box_name")
    return View(inflater.context).apply { setBackgroundColor(Color.DKGRAY); setOnClickListener { setFullscreen(true) } }
  }

  /**
   * Returns the flag as it was before the call: true means this back press only left fullscreen,
   * and false lets the activity handle it.
   */
  override fun handleBackPressed() = fullscreen.also { if (it) setFullscreen(false) }

  private fun setFullscreen(on: Boolean) = requireActivity().run {
    fullscreen = on
    // The mask covers both flags, so setting one always clears the other.
    window.setFlags(if (on) FLAG_FULLSCREEN else FLAG_FORCE_NOT_FULLSCREEN, FLAG_FULLSCREEN or FLAG_FORCE_NOT_FULLSCREEN)
    requestedOrientation = if (on) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    toolbar.visibility = if (on) View.GONE else View.VISIBLE
  }
}
