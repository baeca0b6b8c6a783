/*
 * Turns a 16-bit sample buffer into a display level from its mean absolute amplitude.
 */
package com.zalrevio.util

/**
 * 声音工具类
 */
object VoiceUtil {
  fun getVolume(buffer: ShortArray): Float {
    var volume = 0.0
    for (audioData in buffer) volume += Math.abs(audioData.toInt())
    var val2 = volume / buffer.size
    val2 = Math.log10(1 + val2)
    // A mean of 999 gives log 3, so level 4.5.
    return when {
      val2 < 2.7 -> 0.8
      val2 < 3 -> val2 + 1.2
      val2 < 5 -> val2 + 1.5
      else -> 8.0
    }.toFloat()
  }
}
