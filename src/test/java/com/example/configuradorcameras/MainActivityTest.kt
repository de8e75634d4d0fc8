package com.example.configuradorcameras

import android.Manifest
import android.app.Activity
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.net.Uri
import android.provider.MediaStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val hosts = StandInHosts().also { preparePhone(context) }

    @After
    fun stop() = hosts.close()

    /**
     * The match is by substring, so a label only has to contain the text; waitUntil throws if
     * nothing matches within 20 seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun connectsFillsTheFieldsAndAppliesTheConfiguration() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Endereço IP").performTextReplacement(hosts.camera.address)
            click("Reconectar")
            compose.waitUntil(20_000) {
                compose.onAllNodes(hasSetTextAction() and hasText("CAM-07")).fetchSemanticsNodes().size == 2 // OSD 2 and SSID
            }
            compose.onNode(hasSetTextAction() and hasText("P12")).assertExists()
            click("Aplicar Configurações")
            waitForText("Configurações aplicadas.")
            compose.onNodeWithText("✔ Recarregar majestic").assertExists()
            compose.onNodeWithText("Entendi").performClick()
            compose.waitUntil { compose.onAllNodesWithText("Entendi").fetchSemanticsNodes().isEmpty() }
            assertTrue("killall -HUP majestic" in hosts.camera.commands)
        }
    }

    @Test
    fun unlocksOpenIpcControlsAndRebootsAfterConfirming() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Senha de administrador").performScrollTo().performTextInput(BuildConfig.ADMIN_PASSWORD)
            click("Desbloquear")
            click("Reiniciar câmera")
            compose.onNodeWithText("Sim, reiniciar").performClick()
            waitForText("Comando de reinício enviado.")
            // Comparing the whole list means reboot is the only SSH command the app ran in this
            // test, from launch on.
            assertEquals(listOf("reboot"), hosts.camera.commands)
            click("Bloquear")
            compose.onNodeWithText("Senha de administrador").performScrollTo()
                .assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        }
    }

    @Test
    fun storesAPhotoWithThePhonesLocationAndCompass() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        val sensors = context.getSystemService(SensorManager::class.java)
        // The sensor is added before launch, so it is already listed when the activity looks for
        // one.
        val compass = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(compass)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            shadowOf(context.getSystemService(LocationManager::class.java))
                .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -23.5; longitude = -46.6 })
            // The phone turned 90° from north to west about the vertical axis
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(compass).setValues(floatArrayOf(0f, 0f, 0.70710677f, 0.70710677f)).build()
            )
            // The values are the quaternion (0, 0, sin 45°, cos 45°). Under Android's azimuth
            // convention this turns the phone's top to point west, −90°, which is expected on
            // screen as −90 + 360 = 270°.
            waitForText("GPS: -23.5, -46.6 · Bússola: 270°")
            click("Capturar foto")
            scenario.onActivity { activity ->
                val camera = shadowOf(activity).nextStartedActivityForResult.intent
                assertEquals("android.media.action.IMAGE_CAPTURE", camera.action)
                val output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
                activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(7, 7)) }
                shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
            }
            waitForText("Foto armazenada.")
            waitForText("Registros armazenados: 1")
            val record = runBlocking { AppDatabase.getDatabase(context).notificationDao().getAll() }.single()
            // azimuth is a Float, and 270f converts to exactly 270.0.
            assertEquals(listOf(-23.5, -46.6, 270.0), listOf(record.latitude, record.longitude, record.azimuth?.toDouble()))
        }
    }

    @Test
    fun storesThePhotoWhenTheScreenIsRecreatedWhileTheCameraAppIsOpen() {
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            click("Capturar foto")
            // The request code is taken from the first activity so that the result can be
            // delivered to the recreated one, whose ActivityResultRegistry restores its launchers'
            // codes from saved state.
            var requestCode = 0
            scenario.onActivity { activity ->
                val camera = shadowOf(activity).nextStartedActivityForResult.also { requestCode = it.requestCode }.intent
                val output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
                activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(7, 7)) }
            }
            scenario.recreate() // e.g. the phone is turned while the camera app is open
            scenario.onActivity { it.activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, null) }
            waitForText("Foto armazenada.")
            waitForText("Registros armazenados: 1")
        }
    }
}
