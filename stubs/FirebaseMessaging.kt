// Stand-in for Firebase Cloud Messaging: the push service and message, and a token made once for this install.
package com.google.firebase.messaging

import android.app.Application
import android.app.Service
import android.content.Intent
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object FirebaseMessaging {
  fun getInstance() = this

  val token get() = (Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application)
    .getSharedPreferences("fcm", 0).run {
      Tasks.forResult(getString("token", null) ?: UUID.randomUUID().toString().also { edit().putString("token", it).apply() })
    }
}

open class FirebaseMessagingService : Service() {
  open fun onMessageReceived(message: RemoteMessage) {}

  override fun onBind(intent: Intent?) = null
}

class RemoteMessage(val data: Map<String, String>)
