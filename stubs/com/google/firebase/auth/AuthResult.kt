// A plain stand-in for the sign-in service: accounts live in memory, in this process only.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
