// A plain stand-in for the sign-in service: accounts live in memory, in this process only.
package com.google.firebase.auth

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null

        fun setDisplayName(displayName: String?): Builder = apply { this.displayName = displayName }

        fun build(): UserProfileChangeRequest = UserProfileChangeRequest(displayName)
    }
}
