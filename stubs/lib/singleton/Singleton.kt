/*
 * Stand-in for firebase-common-ktx's `Firebase` entry object and its `Firebase.app` accessor
 * (not served here), under the names the code calls: Singleton and provide().
 */
package singleton

import com.google.firebase.FirebaseApp

object Singleton

fun Singleton.provide(): FirebaseApp = FirebaseApp.getInstance()
