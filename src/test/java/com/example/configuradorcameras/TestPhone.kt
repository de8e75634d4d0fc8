package com.example.configuradorcameras

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.FileProvider
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import com.example.configuradorcameras.stubs.CameraStandIn
import com.example.configuradorcameras.stubs.PushoverStandIn
import com.example.configuradorcameras.stubs.UpdateServerStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Robolectric's phone: an Internet connection, an empty records database, FileProvider's folders of this test's app. */
fun preparePhone(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // Registered for the active network, so the app's Internet check passes; a test can clear it
    // afterward.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    // On the IO dispatcher because Room rejects clearAllTables on the main thread, which is the
    // test's thread here.
    runBlocking(Dispatchers.IO) { AppDatabase.getDatabase(context).clearAllTables() }
    // FileProvider keeps each authority's folders from the first app that asked; each test has a new app and folders
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
}

/** The mail server's stand-in (GreenMail SMTP on 127.0.0.1) with the app's account. */
fun startMailServer() = GreenMail(ServerSetup(0, "127.0.0.1", "smtp")).apply {
    // Port 0 takes a free port, read back through smtp.port.
    start()
    // Registers the app's credentials, so SMTP login with them succeeds.
    setUser(BuildConfig.EMAIL_USERNAME, BuildConfig.EMAIL_USERNAME, BuildConfig.EMAIL_PASSWORD)
}

/** Every outside host's stand-in on 127.0.0.1, and the app's endpoint settings pointed at them before it starts. */
class StandInHosts : AutoCloseable {
    val camera = CameraStandIn().start()
    val pushover = PushoverStandIn(BuildConfig.pushover_token, BuildConfig.pushover_user)
    val mail = startMailServer()
    /** The update server publishes version 2.7.0 (above the installed 20609) and its APK (placeholder bytes). */
    val updates = UpdateServerStandIn().apply {
        file(APK_PATH).apply { parentFile.mkdirs() }.writeText("APK-2.7.0")
        // downloadUrl is built from the running server, so it carries its random port.
        file(MANIFEST_PATH).writeText("""{"versionCode":20700,"versionName":"2.7.0","downloadUrl":"${url(APK_PATH)}"}""")
    }

    /**
     * Set after every server has started and has its port, and before the app launches and reads
     * them.
     */
    init {
        System.setProperty("configuradorcameras.camera_url", "http://${camera.address}/")
        System.setProperty("configuradorcameras.pushover_url", pushover.url())
        System.setProperty("configuradorcameras.smtp_host", "127.0.0.1")
        System.setProperty("configuradorcameras.smtp_port", mail.smtp.port.toString())
        System.setProperty("configuradorcameras.manifest_url", updates.url(MANIFEST_PATH))
    }

    override fun toString() = "câmera HTTP ${camera.address} e SSH 127.0.0.1:22; Pushover ${pushover.url()}; " +
        "e-mail SMTP 127.0.0.1:${mail.smtp.port}; atualizações ${updates.url(MANIFEST_PATH)}"

    /**
     * The system properties stay set until the next StandInHosts overwrites them.
     */
    override fun close() {
        camera.close()
        pushover.close()
        mail.stop()
        updates.close()
    }

    companion object {
        const val MANIFEST_PATH = "/update/app-manifest.json"
        const val APK_PATH = "/update/configurador-2.7.0.apk"
    }
}
