// A plain stand-in for the sign-in service: accounts live in memory, in this process only.
package com.google.firebase.auth

class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)
