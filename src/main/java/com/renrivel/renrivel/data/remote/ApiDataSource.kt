/*
 * Sends the push token as a POST body (doOutput makes it a POST) to api_url plus fcm_token; the
 * Single does this when subscribed and emits the HTTP status code.
 */
package com.renrivel.renrivel.data.remote

import android.content.Context
import com.renrivel.renrivel.cn.R
import io.reactivex.Single
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject

class ApiDataSource @Inject constructor(private val context: Context) {
  fun setFcmToken(token: String) = Single.fromCallable {
    (URL(context.getString(R.string.api_url) + "fcm_token").openConnection() as HttpURLConnection).run {
      doOutput = true
      outputStream.use { it.write(token.toByteArray()) }
      responseCode
    }
  }
}
