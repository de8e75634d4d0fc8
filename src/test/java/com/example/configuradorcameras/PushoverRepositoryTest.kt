package com.example.configuradorcameras

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.example.configuradorcameras.stubs.PushoverStandIn
import java.io.File
import javax.mail.internet.MimeMultipart
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushoverRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val pushover = PushoverStandIn(BuildConfig.pushover_token, BuildConfig.pushover_user)
    private val mail = startMailServer()
    private val dao = AppDatabase.getDatabase(context).notificationDao().also { preparePhone(context) }
    private fun repository(mailPort: Int = mail.smtp.port, pushoverHost: PushoverStandIn = pushover) = PushoverRepository(
        context,
        PushoverService.create(pushoverHost.url()),
        dao,
        CameraRepository("http://127.0.0.1:1/"),
        EmailSender(smtpHost = "127.0.0.1", smtpPort = mailPort),
    )

    @After
    fun stop() {
        pushover.close()
        mail.stop()
    }

    @Test
    fun sendsStoredRecordWithImageToPushoverAndMailThenDeletesIt() = runBlocking {
        val repository = repository()
        repository.storeCameraConfigurationNotification("10.0.0.9", "P12", "CAM-07", "OSD: SUCCESS", byteArrayOf(1, 2, 3), "{\"osd\":1}", -23.5, -46.6, 90f)
        // The image bytes are stored as the single file in filesDir/pushover_images, and the last
        // assertion expects that file to be gone after sending.
        val image = File(context.filesDir, "pushover_images").listFiles()!!.single()

        val summary = repository.sendAllStoredNotificationsToFratar().getOrThrow()

        val sent = pushover.messages.single()
        assertEquals("🎯 Status Câmera: CAM-07 (P12)", sent.title)
        assertTrue(sent.attachment!!.contentEquals(byteArrayOf(1, 2, 3)))
        val message = mail.receivedMessages.single()
        assertEquals("FRATAR - 🎯 Status Câmera: CAM-07 (P12)", message.subject)
        val parts = message.content as MimeMultipart
        // Three MIME parts are expected; the first, the text body, shows the 90f azimuth as 90.0°.
        assertEquals(3, parts.count)
        assertTrue((parts.getBodyPart(0).content as String).contains("Bússola: 90.0°"))
        assertTrue(summary.contains("1 de 1 notificações processadas e removidas"))
        assertEquals(0, repository.getStoredNotificationCount())
        assertFalse(image.exists())
    }

    @Test
    fun keepsRecordOnlyWhenBothPushoverAndMailFail() = runBlocking {
        // Its token differs from BuildConfig.pushover_token, which the repository is expected to
        // send, so every message gets a 400 reply with "application token is invalid".
        val refusing = PushoverStandIn("outro-token", BuildConfig.pushover_user)
        repository().storeCameraConfigurationNotification("ip", "P1", "C1", "r", null)
        val mailFirst = repository(pushoverHost = refusing).sendAllStoredNotificationsToFratar().getOrThrow()
        assertTrue(mailFirst.contains("Pushover: 0 enviados, 1 falhas."))
        // Pushover failed but the mail reached GreenMail, and one delivered copy is enough for the
        // record to be deleted.
        assertEquals(0, dao.getCount())

        repository().storeCameraConfigurationNotification("ip", "P1", "C1", "r", null)
        val noneSent = repository(mailPort = 1, pushoverHost = refusing).sendAllStoredNotificationsToFratar().getOrThrow()
        assertTrue(noneSent.contains("E-mail: 0 enviados, 1 falhas."))
        // When both fail, the record stays in the database.
        assertEquals(1, dao.getCount())
        refusing.close()
    }

    @Test
    fun sendingWithoutInternetFails() = runBlocking {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setDefaultNetworkActive(false)
        // With no active network and no network info, the send is expected to fail before it
        // contacts either server.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val result = repository().sendAllStoredNotificationsToFratar()
        assertEquals("Sem conexão com a internet para enviar notificações.", result.exceptionOrNull()?.message)
    }

    @Test
    fun storesPhotoWithItsPositionCompassAndTime() = runBlocking {
        val photo = File(context.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        repository().storePhotoRecord("ip", "P1", "C1", PhotoMetadata(-23.5, -46.6, 181.5f, 0L), photo).getOrThrow()
        val stored = dao.getAll().single()
        assertEquals(-23.5, stored.latitude!!, 0.0)
        assertEquals(181.5f, stored.azimuth)
        assertTrue(stored.message.contains("GPS: -23.5, -46.6"))
        // Time 0 is the epoch, formatted in the local time zone: it reads 01/01/1970 at UTC or
        // east of it, and 31/12/1969 west of it.
        assertTrue(stored.timestamp.startsWith("01/01/1970") || stored.timestamp.startsWith("31/12/1969"))
        assertTrue(File(context.filesDir, "pushover_images/${stored.imageFileName}").readBytes().contentEquals(byteArrayOf(9, 8, 7)))
    }
}
