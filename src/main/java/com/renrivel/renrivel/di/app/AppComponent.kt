/*
 * Singleton-scoped root component, so NewEventState is one shared instance; it opens activity
 * subcomponents from a given ActivityModule.
 */
package com.renrivel.renrivel.di.app

import com.renrivel.renrivel.di.activity.ActivityComponent
import com.renrivel.renrivel.di.activity.ActivityModule
import com.renrivel.renrivel.page.main.NewEventState
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component
interface AppComponent {
  fun activityComponent(module: ActivityModule): ActivityComponent

  fun newEventState(): NewEventState
}
