/*
 * Dagger subcomponent that injects MainActivity and exposes the ViewModel factory supplied by
 * ActivityModule.
 */
package com.renrivel.renrivel.di.activity

import androidx.lifecycle.ViewModelProvider
import com.renrivel.renrivel.page.main.MainActivity
import dagger.Subcomponent

@Subcomponent(modules = [ActivityModule::class])
interface ActivityComponent {
  fun inject(activity: MainActivity)

  fun viewModelFactory(): ViewModelProvider.Factory
}
