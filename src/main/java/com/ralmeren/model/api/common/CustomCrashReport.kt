/*
 * Offers a Java-static hook that takes a caught exception; its body is empty.
 */
package com.ralmeren.model.api.common

object CustomCrashReport {

  @JvmStatic
  fun postCatchedException(e: Throwable) {
  }
}
