// Stand-in for the kotlinx.android.synthetic accessors of activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renrivel.renrivel.cn.R

/**
 * Looks the view up on each access, without the view cache the synthetic plugin keeps.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.bottom_navigation_view: BottomNavigationView get() = findViewById(R.id.bottom_navigation_view)!!
