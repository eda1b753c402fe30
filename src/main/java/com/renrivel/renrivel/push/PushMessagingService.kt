/*
 * Logs each incoming push's data and increments the shared event counter held by the app's Dagger
 * component.
 */
package com.renrivel.renrivel.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renrivel.renrivel.context.App
import timber.log.Timber

class PushMessagingService : FirebaseMessagingService() {
  override fun onMessageReceived(message: RemoteMessage) {
    Timber.i("push ${message.data}")
    (application as App).appComponent().newEventState().add()
  }
}
