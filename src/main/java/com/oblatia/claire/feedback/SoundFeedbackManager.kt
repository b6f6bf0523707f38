/*
 * Plays short notification-stream tones through one shared ToneGenerator at volume 55, which is
 * created when the object is first used.
 */
package com.oblatia.claire.feedback

import android.media.AudioManager
import android.media.ToneGenerator

object SoundFeedbackManager {
    private val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 55)
    fun scanSuccess() {
        tone.startTone(ToneGenerator.TONE_PROP_ACK, 120)
    }

    fun softTap() {
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 60)
    }
}
