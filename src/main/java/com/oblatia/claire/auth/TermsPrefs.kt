/*
 * Keeps one boolean, whether the terms were accepted, in app-private SharedPreferences; reads
 * return false until a value is saved, and both methods share one file name and key.
 */
package com.oblatia.claire.auth

import android.content.Context

object TermsPrefs {
    private const val PREFS_NAME = "oblatia_claire_terms_prefs_v1"
    private const val KEY_TERMS_ACCEPTED = "terms_accepted"

    fun hasAcceptedTerms(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_TERMS_ACCEPTED, false)
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so a later
     * read sees the change.
     */
    fun setAcceptedTerms(context: Context, accepted: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_TERMS_ACCEPTED, accepted)
            .apply()
    }
}
