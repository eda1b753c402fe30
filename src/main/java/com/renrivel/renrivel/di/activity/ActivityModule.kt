/*
 * Supplies the activity as the Context, and a ViewModel factory built on the app-wide
 * NewEventState.
 */
package com.renrivel.renrivel.di.activity

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renrivel.renrivel.page.main.MainViewModel
import com.renrivel.renrivel.page.main.NewEventState
import dagger.Module
import dagger.Provides

@Module
class ActivityModule(private val activity: AppCompatActivity) {
  @Provides
  fun context(): Context = activity

  @Provides
  fun viewModelFactory(newEventState: NewEventState): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = MainViewModel(newEventState) as T
  }
}
