/*
 * Plays short vibration patterns for app events on the device's default vibrator. Each public
 * method passes a fixed pattern to oneShot or waveform. Those helpers look up the vibrator through
 * VibratorManager on every call and start the effect once, with no repeat.
 */
package com.oblatia.claire.feedback

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

object HapticManager {
    /**
     * Timings and amplitudes pair by index: 0 ms silent, then 25 ms at 180, then 30 ms off, then
     * 45 ms at full strength 255.
     */
    fun scanSuccess(context: Context) = waveform(context, longArrayOf(0, 25, 30, 45), intArrayOf(0, 180, 0, 255))
    fun scanDuplicate(context: Context) = waveform(context, longArrayOf(0, 18, 18, 18), intArrayOf(0, 120, 0, 120))
    fun warning(context: Context) = waveform(context, longArrayOf(0, 60, 40, 80), intArrayOf(0, 180, 0, 255))
    fun error(context: Context) = waveform(context, longArrayOf(0, 90, 60, 90), intArrayOf(0, 255, 0, 255))
    fun buttonTap(context: Context) = oneShot(context, 20, 90)
    fun navigation(context: Context) = oneShot(context, 28, 120)
    fun qrCreated(context: Context) = waveform(context, longArrayOf(0, 30, 20, 60, 20, 90), intArrayOf(0, 120, 0, 180, 0, 255))
    fun deleteAction(context: Context) = waveform(context, longArrayOf(0, 120), intArrayOf(0, 255))
    fun premiumConfirm(context: Context) = waveform(context, longArrayOf(0, 20, 25, 40, 25, 80), intArrayOf(0, 100, 0, 180, 0, 255))
    fun longPress(context: Context) = oneShot(context, 50, 160)

    private fun oneShot(context: Context, duration: Long, amplitude: Int) {
        val vibrator = vibrator(context)
        // The amplitude is clamped to 1..255, so a 0 passed in still gives the weakest vibration
        // rather than none.
        vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude.coerceIn(1, 255)))
    }

    private fun waveform(context: Context, timings: LongArray, amplitudes: IntArray) {
        val vibrator = vibrator(context)
        // A repeat index of -1 plays the pattern once. The timings and amplitudes arrays must have
        // the same length.
        vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
    }

    private fun vibrator(context: Context): Vibrator {
        // VIBRATOR_MANAGER_SERVICE exists only from API level 31.
        val manager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
        return manager.defaultVibrator!!
    }
}
