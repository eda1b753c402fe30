/*
 * Reads the view_stats flag from private "user" preferences; it is false when the flag was never
 * set.
 */
package com.renrivel.renrivel.context

import android.content.Context
import javax.inject.Inject

class UserContext @Inject constructor(private val context: Context) {
  fun canViewStats() = context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("view_stats", false)
}
