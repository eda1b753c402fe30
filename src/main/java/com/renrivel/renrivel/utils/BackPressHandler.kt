/*
 * Lets a screen take a back press; returning true means it handled it.
 */
package com.renrivel.renrivel.utils

interface BackPressHandler {
  fun handleBackPressed(): Boolean
}
