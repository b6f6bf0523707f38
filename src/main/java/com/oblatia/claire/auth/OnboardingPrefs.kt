/*
 * Stores one onboarding-completed flag in a private SharedPreferences file; it reads false until a
 * value is saved.
 */
package com.oblatia.claire.auth

import android.content.Context

object OnboardingPrefs {
    private const val PREFS_NAME = "oblatia_claire_onboarding_prefs_v1"
    private const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"

    fun hasCompletedOnboarding(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_ONBOARDING_COMPLETED, false)
    }

    fun setCompletedOnboarding(context: Context, completed: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ONBOARDING_COMPLETED, completed)
            .apply()
    }
}
