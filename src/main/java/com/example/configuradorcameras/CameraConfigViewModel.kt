/*
 * Drives the camera configuration screen: each public action either edits one immutable
 * CameraConfigUiState held in a StateFlow, or launches work in viewModelScope that calls the
 * camera, Pushover or APK update repository and folds the returned Result back into that state.
 * Multi-step jobs such as applying settings or updating firmware go through runStep, which appends
 * a labelled step to operationSteps and then marks it SUCCESS or FAILURE, so the status dialog
 * shows progress as each step finishes. connect points the repository at the typed IP, copies the
 * snapshot into the editable fields and then starts the image, recording-status and
 * recordings-list refreshes. Dialogs follow a request, dismiss and confirm pattern, and the
 * top-level helpers turn the OSD texts into a default SSID, an OSD suffix and shell-quoted
 * arguments.
 */
package com.example.configuradorcameras

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starting folder for the recordings browser, loaded right after a successful connect.
 */
private const val RECORDINGS_ROOT_PATH = "/mnt/mmcblk0p1"

/**
 * Sent to the camera as the OSD template, with the OSD suffix from buildOsdSuffix appended after a
 * space.
 */
private const val DEFAULT_OSD_TEMPLATE = "~FTR-%d.%m.%y-%H:%M:%S~"

/**
 * Shown in the Wi-Fi timeout field when the camera snapshot reports no timeout.
 */
private const val DEFAULT_WIFI_TIMEOUT_SECONDS = 600

/**
 * With this pattern only the OSD 2 text reaches the SSID, so the osd1 replacement below leaves the
 * string unchanged.
 */
private const val DEFAULT_SSID_PATTERN = "{osd2}"

private fun buildDefaultSsid(
    osd1: String,
    osd2: String,
): String {
    val normalizedOsd1 = osd1.trim()
    val normalizedOsd2 = osd2.trim()
    // Both fields blank gives no default SSID at all, and the caller then keeps whatever
    // ssidToApply produces from an empty string.
    if (normalizedOsd1.isEmpty() && normalizedOsd2.isEmpty()) return ""

    val replaced =
        DEFAULT_SSID_PATTERN
            .replace("{osd1}", normalizedOsd1)
            .replace("{osd2}", normalizedOsd2)

    // Collapse runs of dashes and spaces into a single dash and strip them from the ends.
    val sanitized =
        replaced
            .replace(Regex("[- ]+"), "-")
            .trim('-', ' ')

    // Example: osd2 " Rua  Sete - B " becomes "Rua-Sete-B" before the prefix step; osd2 blank with
    // osd1 set yields an empty pattern result and returns "" here.
    if (sanitized.isBlank()) return ""
    return ensureCameraSsidPrefix(sanitized)
}

/**
 * Produces the literal words the camera cli expects for the mirror and flip keys.
 */
private fun Boolean.toShellValue(): String = if (this) "true" else "false"

/**
 * Returns the non-blank trimmed OSD texts joined by a dash, for example "A" and "B" give "A-B",
 * and null when both are blank, so listOfNotNull then leaves only the default template.
 */
private fun buildOsdSuffix(
    osd1: String,
    osd2: String,
): String? {
    val parts = mutableListOf<String>()
    val trimmedOsd1 = osd1.trim()
    val trimmedOsd2 = osd2.trim()

    if (trimmedOsd1.isNotEmpty()) {
        parts += trimmedOsd1
    }
    if (trimmedOsd2.isNotEmpty()) {
        parts += trimmedOsd2
    }

    return if (parts.isEmpty()) {
        null
    } else {
        parts.joinToString(separator = "-")
    }
}

// Wraps the string in single quotes for the shell, escaping embedded single quotes.
private fun String.singleQuoted(): String = "'" + replace("'", "'\"'\"'") + "'"

/**
 * The firmware image is uploaded to this path and the same path is then passed to sysupgrade as
 * the rootfs argument.
 */
private const val FIRMWARE_REMOTE_PATH = "/tmp/rootfs.squashfs.gk7205v200"

class CameraConfigViewModel(
    private val cameraRepository: CameraRepository,
    private val pushoverRepository: PushoverRepository,
    private val apkUpdateRepository: ApkUpdateRepository,
) : ViewModel() {
    /**
     * Every change goes through update, which applies the lambda to the latest value, so results
     * from coroutines running side by side do not overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(CameraConfigUiState())
    val uiState: StateFlow<CameraConfigUiState> = _uiState.asStateFlow()

    init {
        // Loads the stored-notification badge count as soon as the screen model exists.
        refreshStoredNotificationCount()
    }

    fun onIpChange(value: String) = _uiState.update { it.copy(ip = value) }
    fun onOsd1Change(value: String) = _uiState.update { it.copy(osd1 = value) }
    fun onOsd2Change(value: String) = _uiState.update { it.copy(osd2 = value) }
    fun onWifiTimeoutChange(value: String) = _uiState.update { it.copy(wifiTimeoutSeconds = value) }
    /**
     * The typed text is stored through extractSsidSuffix, the same form connect stores from the
     * snapshot, and ssidToApply passes it back through ensureCameraSsidPrefix before any write.
     */
    fun onSsidChange(value: String) = _uiState.update { it.copy(ssid = extractSsidSuffix(value)) }
    fun onMirrorChange(value: Boolean) = _uiState.update { it.copy(mirror = value) }
    fun onFlipChange(value: Boolean) = _uiState.update { it.copy(flip = value) }
    fun updateLocation(latitude: Double, longitude: Double) = _uiState.update { it.copy(latitude = latitude, longitude = longitude) }
    fun updateCompass(azimuth: Float) = _uiState.update { it.copy(compassAzimuth = azimuth) }

    fun connect() = viewModelScope.launch {
        // Clears the previous messages and hides the Wi-Fi settings button so that only this
        // attempt's outcome is shown.
        _uiState.update { it.copy(isLoading = true, errorMessage = null, statusMessage = null, showOpenWifiSettingsButton = false) }
        // The base URL must be set from the typed IP before the ping, since the ping and the
        // snapshot go through the repository.
        cameraRepository.updateBaseUrlFromIp(_uiState.value.ip)
        // mapCatching rethrows a snapshot failure, so a failed ping and a failed snapshot both end
        // in the single onFailure branch below.
        cameraRepository.pingCamera()
            .mapCatching { cameraRepository.collectSnapshot().getOrThrow() }
            .onSuccess { snapshot ->
                val persistent = snapshot.persistentConfig
                _uiState.update {
                    // The OSD fields keep the user's current text when the camera has no
                    // persistent config, while mirror, flip and the SSID always come from the
                    // snapshot.
                    it.copy(
                        isLoading = false,
                        isCameraConnected = true,
                        snapshot = snapshot,
                        persistentConfig = persistent,
                        osd1 = persistent?.osd1 ?: it.osd1,
                        osd2 = persistent?.osd2 ?: it.osd2,
                        wifiTimeoutSeconds = (snapshot.wifiTimeoutSeconds ?: DEFAULT_WIFI_TIMEOUT_SECONDS).toString(),
                        ssid = extractSsidSuffix(snapshot.ssid),
                        mirror = snapshot.mirror,
                        flip = snapshot.flip,
                        statusMessage = "Conectado à câmera ${cameraRepository.currentIp()}",
                    )
                }
                // Each of these launches its own coroutine, so they run side by side and connect
                // does not wait for them.
                refreshImage()
                checkRecordingStatus()
                loadRecordings(RECORDINGS_ROOT_PATH)
            }
            .onFailure { error ->
                _uiState.update {
                    // The Wi-Fi settings button is offered only on failure, matching the hint to
                    // join the camera's Wi-Fi.
                    it.copy(
                        isLoading = false,
                        isCameraConnected = false,
                        errorMessage = "Não foi possível conectar à câmera: ${error.message ?: error}. Verifique se o celular está no Wi-Fi da câmera.",
                        showOpenWifiSettingsButton = true,
                    )
                }
            }
    }

    fun refreshImage() = viewModelScope.launch {
        _uiState.update { it.copy(isFetchingImage = true) }
        cameraRepository.getImage()
            .onSuccess { bytes -> _uiState.update { it.copy(isFetchingImage = false, imageBytes = bytes) } }
            .onFailure { error -> _uiState.update { it.copy(isFetchingImage = false, errorMessage = "Falha ao obter imagem: ${error.message}") } }
    }

    fun applyConfiguration() = viewModelScope.launch {
        // The state is read once before the steps run, so edits made while the job runs do not
        // change what is written.
        val state = _uiState.value
        // Emptying operationSteps makes the status dialog show only this run's steps, which the
        // failure count below depends on.
        _uiState.update { it.copy(isLoading = true, operationSteps = emptyList(), showStatusDialog = true) }
        // A blank or non-numeric field gives null here, and the Wi-Fi step then fails through
        // validWifiTimeout.
        val seconds = state.wifiTimeoutSeconds.trim().toIntOrNull()
        val ssid = state.ssidToApply()
        // Example: osd1 "A" and osd2 "B" give the default template followed by " A-B"; with both
        // blank only the default template is sent.
        val template = listOfNotNull(DEFAULT_OSD_TEMPLATE, buildOsdSuffix(state.osd1, state.osd2)).joinToString(" ")
        // A camera that reported no mirror or flip value is written as false.
        val mirror = state.mirror ?: false
        val flip = state.flip ?: false
        val persistent = CameraPersistentConfig(state.osd1.trim(), state.osd2.trim(), seconds, ssid, mirror, flip)
        // Steps run one after another and every step runs even if an earlier one failed, because
        // runStep's Boolean is ignored here.
        runStep("Sincronizar relógio") { cameraRepository.syncCameraTime() }
        runStep("Modelo do OSD") { cameraRepository.applyCommands(listOf("cli -s .osd.template ${template.singleQuoted()}")) }
        runStep("Espelhar / inverter imagem") {
            cameraRepository.applyCommands(listOf("cli -s .image.mirror ${mirror.toShellValue()}", "cli -s .image.flip ${flip.toShellValue()}"))
        }
        // An invalid timeout fails this step with its message without calling the camera, and a
        // write failure is rethrown by getOrThrow so it also marks the step failed.
        runStep("Tempo Wi-Fi") { validWifiTimeout(seconds).mapCatching { cameraRepository.writeWifiTimeout(it).getOrThrow() } }
        runStep("SSID") {
            // An empty SSID fails the step with a prompt for the SSID or OSD 2 instead of sending
            // anything.
            if (ssid.isEmpty()) Result.failure<Unit>(IllegalArgumentException("Informe o SSID ou o OSD 2.")) else cameraRepository.writeSsid(ssid)
        }
        runStep("Configuração persistente") { cameraRepository.writePersistentConfig(persistent) }
        runStep("Recarregar majestic") { cameraRepository.reloadMajestic() }
        // The result text comes only from the steps recorded in this run, for example two failures
        // give "Falha em 2 etapa(s)."; persistentConfig is updated whatever the outcome.
        val failed = _uiState.value.operationSteps.count { it.result == OperationStepResult.FAILURE }
        _uiState.update {
            it.copy(
                isLoading = false,
                statusMessage = if (failed == 0) "Configurações aplicadas." else "Falha em $failed etapa(s).",
                persistentConfig = persistent,
            )
        }
    }

    fun dismissStatusDialog() = _uiState.update { it.copy(showStatusDialog = false) }

    fun applyWifiTimeout() = viewModelScope.launch {
        // Example: "  90 " is trimmed to 90 and written, while "-5" or "abc" fail before any
        // write; the value is passed on through mapCatching so the success message can show it.
        validWifiTimeout(_uiState.value.wifiTimeoutSeconds.trim().toIntOrNull())
            .mapCatching { seconds -> cameraRepository.writeWifiTimeout(seconds).getOrThrow(); seconds }
            .onSuccess { seconds -> _uiState.update { it.copy(statusMessage = "Tempo Wi-Fi aplicado: $seconds s", errorMessage = null) } }
            .onFailure { error -> _uiState.update { it.copy(errorMessage = "Falha ao aplicar tempo Wi-Fi: ${error.message}") } }
    }

    fun applySsid() = viewModelScope.launch {
        val ssid = _uiState.value.ssidToApply()
        cameraRepository.writeSsid(ssid)
            .onSuccess { _uiState.update { it.copy(statusMessage = "SSID aplicado: $ssid", errorMessage = null) } }
            .onFailure { error -> _uiState.update { it.copy(errorMessage = "Falha ao aplicar SSID: ${error.message}") } }
    }

    /**
     * A wrong password also locks the OpenIPC section again, not just reports the error.
     */
    fun unlockOpenIpc(password: String) = _uiState.update {
        if (password == BuildConfig.ADMIN_PASSWORD) {
            it.copy(isOpenIpcUnlocked = true, errorMessage = null)
        } else {
            it.copy(isOpenIpcUnlocked = false, errorMessage = "Senha de administrador incorreta.")
        }
    }

    fun lockOpenIpc() = _uiState.update { it.copy(isOpenIpcUnlocked = false) }

    /**
     * Only opens the information dialog; executeFirmwareUpdate does the upload once the user
     * confirms.
     */
    fun requestFirmwareUpdate() = _uiState.update {
        it.copy(
            showFirmwareInfoDialog = true,
            firmwareInfoText = "A imagem rootfs.squashfs.gk7205v200 será enviada para a câmera ${it.ip} e instalada com sysupgrade. " +
                "Não desligue a câmera durante a atualização.",
        )
    }

    fun dismissFirmwareInfoDialog() = _uiState.update { it.copy(showFirmwareInfoDialog = false) }

    fun executeFirmwareUpdate(context: Context) = viewModelScope.launch {
        // Also closes the information dialog and clears the step list, so the status dialog shows
        // only the firmware steps.
        _uiState.update { it.copy(showFirmwareInfoDialog = false, isLoading = true, operationSteps = emptyList(), showStatusDialog = true) }
        // Filled inside the first step's onSuccess, and the upload step runs only after that step
        // succeeds, so the non-null assertion below is reached only with the bytes set.
        var bytes: ByteArray? = null
        // The && chain stops at the first failed step, so nothing is uploaded if the asset read
        // fails and sysupgrade does not run if the upload fails.
        val ok = runStep("Ler imagem do firmware") {
            // The asset is read on Dispatchers.IO, and runCatching turns a read error into a
            // failed step.
            runCatching { withContext(Dispatchers.IO, CameraConfigViewModelExecuteFirmwareUpdateBytesClosure(context)) }.onSuccess { bytes = it }
        } && runStep("Enviar imagem para a câmera") { cameraRepository.uploadFile(FIRMWARE_REMOTE_PATH, bytes!!) } &&
            runStep("Executar sysupgrade") { cameraRepository.runSysupgrade(arrayOf("--rootfs=$FIRMWARE_REMOTE_PATH")) }
        _uiState.update { it.copy(isLoading = false, statusMessage = if (ok) "Atualização de firmware iniciada." else "Falha na atualização de firmware.") }
    }

    fun requestReboot() = _uiState.update { it.copy(showRebootDialog = true) }
    fun dismissRebootDialog() = _uiState.update { it.copy(showRebootDialog = false) }

    fun confirmReboot() = viewModelScope.launch {
        _uiState.update { it.copy(showRebootDialog = false) }
        // The dialog is closed first; reportCommand then shows the reconnect hint or the error
        // text.
        reportCommand(cameraRepository.rebootCamera(), "Comando de reinício enviado. Reconecte-se ao Wi-Fi da câmera.", "Falha ao reiniciar a câmera")
    }

    fun requestClearConfig() = _uiState.update { it.copy(showClearConfigDialog = true) }
    fun dismissClearConfigDialog() = _uiState.update { it.copy(showClearConfigDialog = false) }

    fun confirmClearConfig() = viewModelScope.launch {
        _uiState.update { it.copy(showClearConfigDialog = false) }
        // The same sysupgrade call as the firmware path, but with the -n argument and no image.
        reportCommand(cameraRepository.runSysupgrade(arrayOf("-n")), "Configurações da câmera limpas. A câmera será reiniciada.", "Falha ao limpar configurações")
    }

    fun storeCurrentResult() = viewModelScope.launch {
        val state = _uiState.value
        // Each step becomes a line such as "SSID: FAILURE (message)"; with no steps the text falls
        // back to the status message or to a fixed no-operation line.
        val results = state.operationSteps.joinToString("\n") { step ->
            "${step.label}: ${step.result}" + (step.details?.let { " ($it)" } ?: "")
        }.ifBlank { state.statusMessage ?: "Nenhuma operação executada." }
        pushoverRepository.storeCameraConfigurationNotification(
            ip = state.ip,
            osd1 = state.osd1,
            osd2 = state.osd2,
            configResultsMessage = results,
            cameraImageBytes = state.imageBytes,
            rawSettingsJson = state.snapshot?.config?.toString(),
            latitude = state.latitude,
            longitude = state.longitude,
            azimuth = state.compassAzimuth,
        ).onSuccess { _uiState.update { it.copy(statusMessage = "Resultado armazenado.") } }
            .onFailure { error -> _uiState.update { it.copy(errorMessage = "Falha ao armazenar resultado: ${error.message}") } }
        // Runs after the store call returns, so the badge count includes the record just written.
        refreshStoredNotificationCount()
    }

    fun sendStoredNotifications() = viewModelScope.launch {
        // The sending flag is cleared after both outcomes, and the count is refreshed because
        // sending changes what is pending.
        _uiState.update { it.copy(isSendingStoredNotifications = true) }
        pushoverRepository.sendPendingNotifications()
            .onSuccess { summary -> _uiState.update { it.copy(statusMessage = summary, errorMessage = null) } }
            .onFailure { error -> _uiState.update { it.copy(errorMessage = error.message) } }
        _uiState.update { it.copy(isSendingStoredNotifications = false) }
        refreshStoredNotificationCount()
    }

    fun refreshStoredNotificationCount() = viewModelScope.launch {
        val count = pushoverRepository.getStoredNotificationCount()
        _uiState.update { it.copy(storedNotificationCount = count) }
    }

    fun onPhotoCaptureStarted() = _uiState.update { it.copy(photoUploadState = PhotoUploadState.Capturing) }

    fun onPhotoCaptured(success: Boolean, photoFile: File) = viewModelScope.launch {
        // A cancelled capture stores nothing and leaves photoFile untouched.
        if (!success) {
            _uiState.update { it.copy(photoUploadState = PhotoUploadState.Failure("Captura de foto cancelada.")) }
            return@launch
        }
        _uiState.update { it.copy(photoUploadState = PhotoUploadState.Saving) }
        // The state is read after the Saving update, so the record uses the latest location and
        // compass values.
        val state = _uiState.value
        // The same timestamp goes into the photo metadata and into lastUploadedPhotoAt, so both
        // record the same moment.
        val capturedAt = System.currentTimeMillis()
        val metadata = PhotoMetadata(state.latitude, state.longitude, state.compassAzimuth, capturedAt)
        pushoverRepository.storePhotoRecord(state.ip, state.osd1, state.osd2, metadata, photoFile)
            .onSuccess { _uiState.update { it.copy(photoUploadState = PhotoUploadState.Success("Foto armazenada."), lastUploadedPhotoAt = capturedAt) } }
            .onFailure { error -> _uiState.update { it.copy(photoUploadState = PhotoUploadState.Failure("Falha ao armazenar foto: ${error.message}")) } }
        refreshStoredNotificationCount()
    }

    fun checkForAppUpdate() = viewModelScope.launch {
        updateApkState { it.copy(status = ApkUpdateStatusType.CHECKING, lastError = null) }
        // runCatching covers exceptions from checkForUpdate, which returns a status value rather
        // than a Result.
        runCatching { apkUpdateRepository.checkForUpdate() }
            .onSuccess { status ->
                updateApkState {
                    it.copy(
                        status = if (status.isUpdateAvailable) ApkUpdateStatusType.UPDATE_AVAILABLE else ApkUpdateStatusType.UP_TO_DATE,
                        manifest = status.manifest,
                    )
                }
                // The prompt flag is also set to false when the app is up to date, which closes
                // any prompt still open.
                _uiState.update { it.copy(showUpdatePromptDialog = status.isUpdateAvailable) }
            }
            .onFailure { error -> updateApkState { it.copy(status = ApkUpdateStatusType.ERROR, lastError = error.message ?: error.toString()) } }
    }

    fun dismissUpdatePrompt() = _uiState.update { it.copy(showUpdatePromptDialog = false) }

    fun startAppUpdate() = viewModelScope.launch {
        // Needs a manifest from an earlier successful check; without one the call does nothing.
        val manifest = _uiState.value.apkUpdateState.manifest ?: return@launch
        _uiState.update { it.copy(showUpdatePromptDialog = false) }
        updateApkState { it.copy(status = ApkUpdateStatusType.DOWNLOADING, downloadProgressPercent = 0, lastError = null) }
        runCatching {
            // The download id is stored before waiting, and each progress callback updates the
            // percentage and byte counts.
            val handle = apkUpdateRepository.enqueueDownload(manifest)
            updateApkState { it.copy(downloadId = handle.id) }
            // The file that awaitDownload returns becomes the success value; any exception from
            // enqueueing or waiting moves the state to ERROR.
            apkUpdateRepository.awaitDownload(handle) { progress ->
                updateApkState {
                    it.copy(downloadProgressPercent = progress.percent, bytesDownloaded = progress.bytesDownloaded, totalBytes = progress.totalBytes)
                }
            }
        }.onSuccess { file -> updateApkState { it.copy(status = ApkUpdateStatusType.DOWNLOADED, downloadedFile = file) } }
            .onFailure { error -> updateApkState { it.copy(status = ApkUpdateStatusType.ERROR, lastError = error.message ?: error.toString()) } }
    }

    /**
     * Returns null until a download has finished and downloadedFile is set.
     */
    fun buildInstallIntent(): Intent? = _uiState.value.apkUpdateState.downloadedFile?.let(apkUpdateRepository::buildInstallIntent)

    fun checkRecordingStatus() = viewModelScope.launch {
        cameraRepository.checkRecordingStatus()
            .onSuccess { recording ->
                _uiState.update {
                    // Maps the repository's Boolean to the status enum and a matching message; on
                    // failure the error text becomes the message.
                    it.copy(
                        recordingStatus = if (recording) RecordingStatus.RECORDING else RecordingStatus.NOT_RECORDING,
                        recordingStatusMessage = if (recording) "Gravando hoje no microSD." else "Nenhuma gravação de hoje no microSD.",
                    )
                }
            }
            .onFailure { error ->
                _uiState.update { it.copy(recordingStatus = RecordingStatus.ERROR, recordingStatusMessage = error.message) }
            }
    }

    fun loadRecordings(path: String) = viewModelScope.launch {
        // Keeps the current path and entries while loading, so a failed load leaves the previous
        // listing on screen with the error.
        _uiState.update { it.copy(recordingsState = it.recordingsState.copy(isLoading = true, errorMessage = null)) }
        cameraRepository.listRecordings(path)
            .onSuccess { entries -> _uiState.update { it.copy(recordingsState = RecordingsBrowserState(path, entries)) } }
            .onFailure { error ->
                _uiState.update { it.copy(recordingsState = it.recordingsState.copy(isLoading = false, errorMessage = error.message)) }
            }
    }

    fun refreshRecordings() = loadRecordings(_uiState.value.recordingsState.currentPath)

    fun navigateRecordingsUp() {
        val recordings = _uiState.value.recordingsState
        // The parent is the path up to the last slash, for example "/mnt/mmcblk0p1/rec" becomes
        // "/mnt/mmcblk0p1".
        if (recordings.canNavigateUp) loadRecordings(recordings.currentPath.substringBeforeLast('/'))
    }

    fun recordingStreamUrl(entry: CameraRecordingEntry): String = cameraRepository.buildRecordingStreamUrl(entry.fullPath)

    /**
     * A typed SSID wins, and only a blank field falls back to the SSID built from the OSD texts.
     */
    private fun CameraConfigUiState.ssidToApply() = ensureCameraSsidPrefix(ssid.ifBlank { buildDefaultSsid(osd1, osd2) })

    /**
     * Applies the transform inside the same update call, so the nested APK state changes in one
     * step.
     */
    private fun updateApkState(transform: (ApkUpdateUiState) -> ApkUpdateUiState) =
        _uiState.update { it.copy(apkUpdateState = transform(it.apkUpdateState)) }

    /**
     * Zero is accepted; only a missing number or a negative one is rejected.
     */
    private fun validWifiTimeout(seconds: Int?): Result<Int> =
        if (seconds == null || seconds < 0) Result.failure(IllegalArgumentException("Tempo Wi-Fi inválido: informe um número de segundos.")) else Result.success(seconds)

    private fun reportCommand(result: Result<SshResult>, success: String, failure: String) {
        // The exception message comes first; otherwise a command result that is not successful
        // gives its stderr, or "status N" when stderr is blank, for example exit 1 with empty
        // stderr shows the failure prefix and "status 1".
        val error = result.exceptionOrNull()?.message ?: result.getOrNull()?.takeUnless { it.isSuccess }?.let { it.stderr.ifBlank { "status ${it.exitStatus}" } }
        _uiState.update { if (error == null) it.copy(statusMessage = success, errorMessage = null) else it.copy(errorMessage = "$failure: $error") }
    }

    /** Shows the step as PENDING, runs it, then records its result and details; an SSH command that exits non-zero fails. */
    private suspend fun runStep(label: String, block: suspend () -> Result<*>): Boolean {
        // The step is added with its default result so the dialog shows it while the block runs.
        _uiState.update { it.copy(operationSteps = it.operationSteps + OperationStepStatus(label)) }
        val result = block()
        // Blocks that return anything other than SshResult are judged only by the Result itself.
        val ssh = result.getOrNull() as? SshResult
        // A successful Result fails the step only when it holds an SshResult whose isSuccess is
        // false.
        val ok = result.isSuccess && ssh?.isSuccess != false
        // An exception message takes priority; otherwise trimmed stdout and stderr become the
        // details, and blank output gives null, for example stdout "ok\n" gives "ok".
        val details = result.exceptionOrNull()?.let { it.message ?: it.toString() }
            ?: ssh?.let { (it.stdout + it.stderr).trim().ifBlank { null } }
        _uiState.update { state ->
            state.copy(operationSteps = state.operationSteps.map {
                // Steps are matched by label, and the labels used within one run are distinct, so
                // only the step just run is updated.
                if (it.label == label) it.copy(result = if (ok) OperationStepResult.SUCCESS else OperationStepResult.FAILURE, details = details) else it
            })
        }
        return ok
    }
}
