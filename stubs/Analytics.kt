// Stand-in for App Center Analytics: logs each event with its properties.
package com.microsoft.appcenter.analytics

import android.util.Log

object Analytics {
  fun trackEvent(name: String, properties: Map<String, String>) = Log.i("Analytics", "$name $properties")
}
