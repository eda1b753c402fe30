/*
 * Counts push events in a singleton LiveData, which MainViewModel exposes to the UI as read-only.
 */
package com.renrivel.renrivel.page.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NewEventState @Inject constructor() : MutableLiveData<Int>(0) {
  private var count = 0

  /**
   * Synchronized keeps concurrent pushes from sharing a count, and postValue may be called from
   * any thread.
   */
  @Synchronized
  fun add() = postValue(++count)
}

class MainViewModel(private val newEventState: NewEventState) : ViewModel() {
  fun newEventState(): LiveData<Int> = newEventState
}
