package com.renrivel.renrivel.context

import android.content.Context
import javax.inject.Inject

class UserContext @Inject constructor(private val context: Context) {
  fun canViewStats() = context.getSharedPreferences("user", 0).getBoolean("view_stats", false)
}
