/*
 * Exercises CameraConfigViewModel end to end under Robolectric, against local camera, Pushover,
 * mail and update hosts from StandInHosts. It wires the same repository classes that MainActivity
 * uses. Each test drives the view model only through its public methods, then polls uiState with
 * await until a condition holds. It checks both the resulting state and what the hosts recorded:
 * files on the camera, shell commands, messages, mail and downloads. connected() is the shared
 * precondition: it points the view model at the camera host and waits for the first complete load.
 */
package com.example.configuradorcameras

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager

@RunWith(RobolectricTestRunner::class)
class CameraConfigViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * preparePhone runs as the hosts are created. Property initialisers run in order, so this
     * happens before the repositories and database below are built.
     */
    private val hosts = StandInHosts().also { preparePhone(context) }
    private val cameraRepository = CameraRepository("http://${hosts.camera.address}/")
    private val viewModel = CameraConfigViewModelFactory(
        cameraRepository,
        PushoverRepository(
            context,
            PushoverService.create(hosts.pushover.url()),
            AppDatabase.getDatabase(context).notificationDao(),
            cameraRepository,
            EmailSender(smtpHost = "127.0.0.1", smtpPort = hosts.mail.smtp.port),
        ),
        ApkUpdateRepository(context, manifestUrl = hosts.updates.url(StandInHosts.MANIFEST_PATH)),
    ).create(CameraConfigViewModel::class.java)

    @After
    fun stop() = hosts.close()

    /**
     * Polls every 10 ms and idles the Robolectric main looper on each pass, so anything the view
     * model queued on the main thread actually runs. It fails with the current state in the
     * message after 20 seconds.
     */
    private fun await(condition: (CameraConfigUiState) -> Boolean): CameraConfigUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition(viewModel.uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "Timed out: ${viewModel.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return viewModel.uiState.value
    }

    private fun connected(): CameraConfigUiState {
        viewModel.onIpChange(hosts.camera.address)
        viewModel.connect()
        // Waits until the picture, the recordings listing and a known recording status have all
        // arrived, not just the first of them.
        return await { it.imageBytes != null && it.recordingsState.entries.isNotEmpty() && it.recordingStatus != RecordingStatus.UNKNOWN }
    }

    private fun cameraFile(path: String) = hosts.camera.file(path).readText()

    @Test
    fun connectFillsFieldsPictureRecordingStatusAndRecordings() {
        val state = connected()
        assertTrue(state.isCameraConnected)
        // These values are what the view model reads back from the camera host's configuration on
        // connect.
        assertEquals(listOf("P12", "CAM-07", "300", "CAM-07"), listOf(state.osd1, state.osd2, state.wifiTimeoutSeconds, state.ssid))
        assertEquals(false, state.mirror)
        assertTrue(state.imageBytes!!.size > 100)
        assertEquals(RecordingStatus.RECORDING, state.recordingStatus)
        // The recordings root holds a single folder named after today's date.
        assertEquals(listOf(java.time.LocalDate.now().toString()), state.recordingsState.entries.map { it.name })
    }

    @Test
    fun unreachableCameraShowsErrorAndWifiSettingsButton() {
        viewModel.onIpChange("127.0.0.1:1")
        viewModel.connect()
        val state = await { !it.isLoading && it.errorMessage != null }
        assertFalse(state.isCameraConnected)
        assertTrue(state.showOpenWifiSettingsButton)
    }

    @Test
    fun applyConfigurationRunsEveryStepOnTheCamera() {
        connected()
        viewModel.onOsd1Change("P13")
        viewModel.onOsd2Change("CAM-08")
        // The SSID is left empty on purpose. The written ssid.conf below shows it is then built
        // from the prefix and OSD2: "FTR-" + "CAM-08".
        viewModel.onSsidChange("")
        viewModel.onMirrorChange(true)
        viewModel.applyConfiguration()
        // Applying the configuration produces seven steps, and the test waits until all are
        // present and loading has ended.
        val state = await { !it.isLoading && it.operationSteps.size == 7 }
        assertTrue(state.showStatusDialog)
        assertEquals(List(7) { OperationStepResult.SUCCESS }, state.operationSteps.map { it.result })
        val osd = hosts.camera.majestic.getAsJsonObject("osd")["template"].asString
        // The OSD template combines a timestamp prefix with osd1 and osd2 joined by a dash: "P13"
        // and "CAM-08" give "P13-CAM-08".
        assertEquals("~FTR-%d.%m.%y-%H:%M:%S~ P13-CAM-08", osd)
        assertTrue(hosts.camera.majestic.getAsJsonObject("image")["mirror"].asBoolean)
        assertEquals("SSID=FTR-CAM-08", cameraFile("/etc/ssid.conf"))
        assertEquals("300", cameraFile("/etc/tempo_wifi.conf"))
        assertEquals("P13", JsonParser.parseString(cameraFile("/etc/config.json")).asJsonObject["osd1"].asString)
        assertTrue(hosts.camera.commands.containsAll(listOf("rm -f /etc/TZ", "hwclock -w", "killall -HUP majestic")))
        // The clock is set with a "date -s HH:MM:SS" command, so only the command's shape is
        // checked, not the time.
        assertTrue(hosts.camera.commands.any { it.matches(Regex("date -s \\d\\d:\\d\\d:\\d\\d")) })
        viewModel.dismissStatusDialog()
        assertFalse(viewModel.uiState.value.showStatusDialog)
    }

    @Test
    fun aStepThatFailsIsShownAsFailedWithItsDetails() {
        connected()
        // "dez" is not a number, so only the Tempo Wi-Fi step fails. The other six still run, and
        // the summary counts one failure.
        viewModel.onWifiTimeoutChange("dez")
        viewModel.applyConfiguration()
        val state = await { !it.isLoading && it.operationSteps.size == 7 }
        val wifi = state.operationSteps.single { it.result == OperationStepResult.FAILURE }
        assertEquals("Tempo Wi-Fi", wifi.label)
        assertEquals("Tempo Wi-Fi inválido: informe um número de segundos.", wifi.details)
        assertEquals("Falha em 1 etapa(s).", state.statusMessage)
    }

    @Test
    fun wifiTimeoutAloneIsWrittenAndANonNumberIsRefused() {
        connected()
        viewModel.onWifiTimeoutChange("900")
        viewModel.applyWifiTimeout()
        await { it.statusMessage == "Tempo Wi-Fi aplicado: 900 s" }
        assertEquals("900", cameraFile("/etc/tempo_wifi.conf"))
        viewModel.onWifiTimeoutChange("abc")
        viewModel.applyWifiTimeout()
        // The standalone apply reports the same validation text, prefixed with "Falha ao aplicar
        // tempo Wi-Fi: ".
        await { it.errorMessage == "Falha ao aplicar tempo Wi-Fi: Tempo Wi-Fi inválido: informe um número de segundos." }
    }

    @Test
    fun ssidAloneIsWrittenWithThePrefix() {
        connected()
        viewModel.onSsidChange("FTR-PONTO-10")
        viewModel.applySsid()
        await { it.statusMessage == "SSID aplicado: FTR-PONTO-10" }
        assertEquals("SSID=FTR-PONTO-10", cameraFile("/etc/ssid.conf"))
    }

    @Test
    fun unlockNeedsTheAdminPassword() {
        // Unlocking is checked without await, so the state changes synchronously inside
        // unlockOpenIpc.
        viewModel.unlockOpenIpc("errada")
        assertFalse(viewModel.uiState.value.isOpenIpcUnlocked)
        assertEquals("Senha de administrador incorreta.", viewModel.uiState.value.errorMessage)
        viewModel.unlockOpenIpc(BuildConfig.ADMIN_PASSWORD)
        assertTrue(viewModel.uiState.value.isOpenIpcUnlocked)
        viewModel.lockOpenIpc()
        assertFalse(viewModel.uiState.value.isOpenIpcUnlocked)
    }

    @Test
    fun firmwareUpdateUploadsTheBundledImageAndRunsSysupgrade() {
        connected()
        viewModel.requestFirmwareUpdate()
        assertTrue(viewModel.uiState.value.showFirmwareInfoDialog)
        viewModel.executeFirmwareUpdate(context)
        val state = await { !it.isLoading && it.statusMessage == "Atualização de firmware iniciada." }
        assertFalse(state.showFirmwareInfoDialog)
        // The bundled asset must reach /tmp on the camera byte for byte before sysupgrade is run
        // with --rootfs pointing at it.
        val image = context.assets.open("rootfs.squashfs.gk7205v200").use { it.readBytes() }
        assertTrue(hosts.camera.file("/tmp/rootfs.squashfs.gk7205v200").readBytes().contentEquals(image))
        assertTrue("sysupgrade --rootfs=/tmp/rootfs.squashfs.gk7205v200" in hosts.camera.commands)
    }

    @Test
    fun rebootAndClearRunTheirCommandsAfterConfirmation() {
        connected()
        viewModel.requestReboot()
        assertTrue(viewModel.uiState.value.showRebootDialog)
        viewModel.confirmReboot()
        await { it.statusMessage == "Comando de reinício enviado. Reconecte-se ao Wi-Fi da câmera." }
        viewModel.requestClearConfig()
        viewModel.confirmClearConfig()
        val state = await { it.statusMessage == "Configurações da câmera limpas. A câmera será reiniciada." }
        assertFalse(state.showRebootDialog || state.showClearConfigDialog)
        // The reboot command comes first, and clearing the configuration is issued as "sysupgrade
        // -n"; both dialogs end up closed.
        assertEquals(listOf("reboot", "sysupgrade -n"), hosts.camera.commands.filter { it == "reboot" || it.startsWith("sysupgrade") })
    }

    @Test
    fun storedResultWithLocationIsSentToPushoverAndMail() {
        connected()
        viewModel.updateLocation(-23.55, -46.63)
        viewModel.updateCompass(270f)
        viewModel.storeCurrentResult()
        // Storing adds one record. After sending, the count drops back to 0 and the summary
        // reports one Pushover message sent.
        await { it.storedNotificationCount == 1 }
        viewModel.sendStoredNotifications()
        val state = await { !it.isSendingStoredNotifications && it.storedNotificationCount == 0 }
        assertTrue(state.statusMessage!!.contains("Pushover: 1 enviados, 0 falhas."))
        assertTrue(hosts.pushover.messages.single().message.contains("IP: ${hosts.camera.address}"))
        val mail = hosts.mail.receivedMessages.single().content as javax.mail.internet.MimeMultipart
        val body = mail.getBodyPart(0).content as String
        // The mail body carries the location and compass. The Float 270f is printed as "270.0°".
        assertTrue(listOf("Latitude: -23.55", "Longitude: -46.63", "Bússola: 270.0°").all(body::contains))
    }

    @Test
    fun capturedPhotoIsStoredAndCancelledOneIsNot() {
        val photo = File(context.cacheDir, "foto.jpg").apply { writeBytes(byteArrayOf(1, 2)) }
        // A cancelled capture ends in Failure and stores nothing. The same file, reported as
        // saved, then becomes the only stored record.
        viewModel.onPhotoCaptured(false, photo)
        await { it.photoUploadState == PhotoUploadState.Failure("Captura de foto cancelada.") }
        viewModel.onPhotoCaptured(true, photo)
        val state = await { it.photoUploadState is PhotoUploadState.Success && it.storedNotificationCount == 1 }
        assertNotNull(state.lastUploadedPhotoAt)
    }

    @Test
    fun appUpdateIsOfferedDownloadedWithProgressAndInstalled() {
        viewModel.checkForAppUpdate()
        await { it.showUpdatePromptDialog && it.apkUpdateState.status == ApkUpdateStatusType.UPDATE_AVAILABLE }
        viewModel.startAppUpdate()
        val id = await { it.apkUpdateState.downloadId != null }.apkUpdateState.downloadId!!
        // The phone's download service: Robolectric's DownloadManager records the request; the bytes come from the update host
        val request = shadowOf(shadowOf(context.getSystemService(DownloadManager::class.java)).getRequest(id))
        request.setStatus(DownloadManager.STATUS_RUNNING)
        request.setBytesSoFar(3)
        request.setTotalSize(9)
        // 3 of 9 bytes is reported as 33 percent, because 300 / 9 is 33 after truncation.
        assertEquals(33, await { it.apkUpdateState.bytesDownloaded == 3L }.apkUpdateState.downloadProgressPercent)
        // Fetches the real bytes from the update host and writes them to the request's
        // destination, then marks the download successful.
        val body = OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute().body!!.bytes()
        File(request.destination.path!!).writeBytes(body)
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        val state = await { it.apkUpdateState.status == ApkUpdateStatusType.DOWNLOADED }
        assertEquals("APK-2.7.0", state.apkUpdateState.downloadedFile!!.readText())
        val install = viewModel.buildInstallIntent()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Clears Robolectric's static download records, so the next test does not see this
        // request.
        ShadowDownloadManager.reset()
    }

    @Test
    fun updateCheckReportsUpToDateAndErrors() {
        val manifest = hosts.updates.file(StandInHosts.MANIFEST_PATH)
        // With this manifest the check ends in UP_TO_DATE, and no prompt dialog is raised.
        manifest.writeText("""{"versionCode":20609,"versionName":"2.6.9","downloadUrl":"x"}""")
        viewModel.checkForAppUpdate()
        assertFalse(await { it.apkUpdateState.status == ApkUpdateStatusType.UP_TO_DATE }.showUpdatePromptDialog)
        // Without the manifest file, the update host answers 404, and the repository's error text
        // is shown as lastError.
        manifest.delete()
        viewModel.checkForAppUpdate()
        val error = await { it.apkUpdateState.status == ApkUpdateStatusType.ERROR }.apkUpdateState.lastError
        assertEquals("Unexpected response 404 when downloading APK manifest.", error)
    }

    @Test
    fun recordingsBrowserEntersGoesUpAndBuildsTheStreamUrl() {
        val root = connected().recordingsState
        assertFalse(root.canNavigateUp)
        viewModel.loadRecordings(root.entries.single().fullPath)
        val day = await { it.recordingsState.entries.firstOrNull()?.name == "12.mp4" }.recordingsState
        assertTrue(day.canNavigateUp)
        val url = viewModel.recordingStreamUrl(day.entries.single())
        // The stream URL puts user credentials and the camera address in front of the entry's
        // path.
        assertEquals("http://root:CHANGE_ME@${hosts.camera.address}${day.currentPath}/12.mp4", url)
        viewModel.navigateRecordingsUp()
        // Going up from the day folder returns to the root path and disables further navigation
        // up.
        assertEquals(CameraStandInRoot, await { !it.recordingsState.canNavigateUp && !it.recordingsState.isLoading }.recordingsState.currentPath)
    }
}

/**
 * The root of the recordings tree on the camera host, which the browser is expected to return to.
 */
private const val CameraStandInRoot = "/mnt/mmcblk0p1"
