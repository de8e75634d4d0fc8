package com.example.configuradorcameras

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Robolectric's phone: gives it an Internet connection and an empty records database (Room's instance outlives a test). */
fun preparePhone(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(context).clearAllTables() }
}

/** The mail server's stand-in (GreenMail SMTP on 127.0.0.1) with the app's account. */
fun startMailServer() = GreenMail(ServerSetup(0, "127.0.0.1", "smtp")).apply {
    start()
    setUser(BuildConfig.EMAIL_USERNAME, BuildConfig.EMAIL_USERNAME, BuildConfig.EMAIL_PASSWORD)
}
