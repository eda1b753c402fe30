/*
 * Builds the app-wide Dagger component when the application object is created, and plants Timber's
 * debug tree at startup.
 */
package com.renrivel.renrivel.context

import android.app.Application
import com.renrivel.renrivel.di.app.AppComponent
import com.renrivel.renrivel.di.app.DaggerAppComponent
import timber.log.Timber

class App : Application() {
  private val appComponent = DaggerAppComponent.create()

  fun appComponent(): AppComponent = appComponent

  override fun onCreate() {
    super.onCreate()
    Timber.plant(Timber.DebugTree())
  }
}
