/*
 * Renders the camera configuration screen from the view model's UI state and sends most user
 * actions back to view model methods. CameraConfigScreen collects uiState and lays out a scrolling
 * column of cards: connection and live image, OSD text and image orientation, Wi-Fi and OpenIPC
 * controls, stored records and photo, app update, and recordings. It then draws whichever
 * confirmation dialogs the state flags ask for. Data flows one way: the composables only read
 * CameraConfigUiState and call view model methods, and each new state value recomposes the screen.
 * The only screen-local state is the admin password field, and the update installer is started as
 * a side effect once a downloaded file appears.
 */
package com.example.configuradorcameras

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.configuradorcameras.CameraConfigScreenTexts as Texts

@Composable
fun CameraConfigScreen(viewModel: CameraConfigViewModel, onCapturePhoto: () -> Unit) {
    // collectAsState subscribes to the flow, so each new value recomposes this function. The `by`
    // delegate unwraps it, making `state` the current CameraConfigUiState snapshot.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val installFile = state.apkUpdateState.downloadedFile
    // Keyed on the downloaded file, so the effect reruns only when that value changes: the
    // installer is launched once per new file, not on every recomposition. A null file does
    // nothing, and a null intent from buildInstallIntent skips startActivity through `let`.
    LaunchedEffect(installFile) {
        if (installFile != null) viewModel.buildInstallIntent()?.let(context::startActivity)
    }
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.trafficcam), contentDescription = "Logo", modifier = Modifier.size(56.dp))
            Column(Modifier.padding(start = 12.dp)) {
                Text("Configurador de Câmeras", style = MaterialTheme.typography.titleLarge)
                Text("Versão ${state.appVersionName} (${state.appVersionCode})")
                Text("Registros armazenados: ${state.storedNotificationCount}")
            }
        }
        // The status and error lines appear only when their message is non-null, and both can show
        // at the same time.
        state.statusMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // This button opens the system Wi-Fi settings directly, without the view model. The test
        // shows the flag is set when the camera cannot be reached.
        if (state.showOpenWifiSettingsButton) {
            OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }, content = Texts.openWifiSettingsText)
        }
        Card {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The field is controlled: it displays state.ip and passes each keystroke to
                // onIpChange, so the text changes only as far as the view model writes it back
                // into state.
                OutlinedTextField(state.ip, viewModel::onIpChange, label = Texts.ipLabel, modifier = Modifier.fillMaxWidth())
                // Disabled while isLoading, so a second connect cannot start during one that is
                // running. The label doubles as the busy indicator.
                Button(onClick = { viewModel.connect() }, enabled = !state.isLoading) {
                    Text(if (state.isLoading) "Aguarde..." else "Reconectar")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(if (state.isCameraConnected) "Imagem da câmera" else "Câmera desconectada", Modifier.weight(1f))
                    if (state.isFetchingImage) CircularProgressIndicator(Modifier.size(24.dp))
                    IconButton(onClick = { viewModel.refreshImage() }, content = Texts.refreshImageIcon)
                }
                // Decoding is remembered per imageBytes instance, so it runs only when new bytes
                // arrive, not on every recomposition. decodeByteArray returns null for bytes it
                // cannot decode, and then no picture is drawn.
                val picture = remember(state.imageBytes) { state.imageBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } }
                picture?.let { Image(it.asImageBitmap(), contentDescription = "Imagem da câmera", modifier = Modifier.fillMaxWidth()) }
                state.recordingStatusMessage?.let { Text(it) }
            }
        }
        Card {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(state.osd1, viewModel::onOsd1Change, label = Texts.osd1Label, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(state.osd2, viewModel::onOsd2Change, label = Texts.osd2Label, modifier = Modifier.fillMaxWidth())
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Espelhar imagem", Modifier.weight(1f))
                    // mirror is a nullable Boolean. Comparing with `== true` shows both null and
                    // false as an unchecked switch; flip on the next row works the same way.
                    Switch(state.mirror == true, viewModel::onMirrorChange)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Inverter imagem", Modifier.weight(1f))
                    Switch(state.flip == true, viewModel::onFlipChange)
                }
                // Uses the same isLoading gate as the reconnect button, so applying and connecting
                // cannot overlap from this screen.
                Button(onClick = { viewModel.applyConfiguration() }, enabled = !state.isLoading, content = Texts.applyConfigurationButtonContent)
            }
        }
        WifiAndSsidCard(state, viewModel)
        Card {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { viewModel.storeCurrentResult() }, content = Texts.storeResultButtonText)
                // Disabled while a send is running. Otherwise the label shows how many stored
                // records would be sent.
                Button(onClick = { viewModel.sendStoredNotifications() }, enabled = !state.isSendingStoredNotifications) {
                    Text(if (state.isSendingStoredNotifications) "Enviando registros..." else "Enviar registros (${state.storedNotificationCount})")
                }
                Button(onClick = onCapturePhoto, content = Texts.capturePhotoButtonContent)
                // Idle shows nothing. A Success without a message falls back to a fixed text, and
                // a Failure shows its message in the error colour.
                when (val photo = state.photoUploadState) {
                    PhotoUploadState.Idle -> Unit
                    PhotoUploadState.Capturing -> Text("Capturando foto...")
                    PhotoUploadState.Saving -> Text("Armazenando foto...")
                    is PhotoUploadState.Success -> Text(photo.message ?: "Foto armazenada.")
                    is PhotoUploadState.Failure -> Text(photo.message, color = MaterialTheme.colorScheme.error)
                }
                // Coordinates print as stored, or "-" when null. The azimuth is formatted with no
                // decimals, so 269.6 prints as "270°".
                Text(
                    "GPS: ${state.latitude ?: "-"}, ${state.longitude ?: "-"} · Bússola: " +
                        (state.compassAzimuth?.let { String.format("%.0f°", it) } ?: "-")
                )
            }
        }
        Card {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val update = state.apkUpdateState
                Button(onClick = { viewModel.checkForAppUpdate() }, content = Texts.checkForUpdatesButtonText)
                // Maps each update status to one line of text. The branches of the `when` are the
                // only place the status names are turned into wording.
                Text(
                    when (update.status) {
                        ApkUpdateStatusType.IDLE -> "Versão instalada: ${state.appVersionName}"
                        ApkUpdateStatusType.CHECKING -> "Verificando atualizações..."
                        ApkUpdateStatusType.UP_TO_DATE -> "O aplicativo está atualizado."
                        ApkUpdateStatusType.UPDATE_AVAILABLE -> "Nova versão disponível: ${update.manifest?.versionName}"
                        ApkUpdateStatusType.DOWNLOADING -> "Baixando atualização..."
                        ApkUpdateStatusType.DOWNLOADED -> "Atualização baixada."
                        ApkUpdateStatusType.ERROR -> "Erro na atualização: ${update.lastError}"
                    }
                )
                // The start button exists only while an update is available; the update prompt
                // dialog offers the same action.
                if (update.status == ApkUpdateStatusType.UPDATE_AVAILABLE) {
                    Button(onClick = { viewModel.startAppUpdate() }, content = Texts.startAppUpdateButtonText)
                }
                if (update.status == ApkUpdateStatusType.DOWNLOADING) {
                    // Progress is a lambda reading the percentage, with null treated as 0. For
                    // example, 33 becomes 0.33 of the bar.
                    LinearProgressIndicator({ (update.downloadProgressPercent ?: 0) / 100f }, Modifier.fillMaxWidth())
                    Text("${update.downloadProgressPercent ?: 0}% · ${formatBytes(update.bytesDownloaded ?: 0L)} de ${formatBytes(update.totalBytes ?: 0L)}")
                }
            }
        }
        RecordingsCard(state.recordingsState, viewModel)
    }
    // Dialogs are emitted outside the scrolling column. AlertDialog shows in its own window, so
    // its place in the tree does not affect the layout.
    CameraConfigDialogs(state, viewModel)
}

@Composable
private fun WifiAndSsidCard(state: CameraConfigUiState, viewModel: CameraConfigViewModel) {
    // The typed password is kept only here, in remembered composable state, not in the view model.
    // It survives recomposition but not leaving the composition, because `remember` is not saved
    // across recreation.
    val adminPassword = remember { mutableStateOf("") }
    // Reruns the given block whenever isOpenIpcUnlocked changes. The block receives both the state
    // and the password holder.
    LaunchedEffect(state.isOpenIpcUnlocked, block = CameraConfigScreenWifiAndSsidCardClosure(state, adminPassword))
    Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(state.wifiTimeoutSeconds, viewModel::onWifiTimeoutChange, label = Texts.wifiTimeoutLabel, modifier = Modifier.fillMaxWidth())
            Button(onClick = { viewModel.applyWifiTimeout() }, content = Texts.applyWifiTimeoutButtonText)
            OutlinedTextField(
                state.ssid, viewModel::onSsidChange, label = Texts.ssidLabel, prefix = Texts.ssidPrefix,
                modifier = Modifier.fillMaxWidth(),
            )
            Button(onClick = { viewModel.applySsid() }, content = Texts.applySsidButtonText)
            // Passes the same MutableState down, so the password field inside OpenIpcControls
            // writes into the holder owned by this card.
            OpenIpcControls(state, viewModel, adminPassword)
        }
    }
}

@Composable
private fun OpenIpcControls(state: CameraConfigUiState, viewModel: CameraConfigViewModel, adminPassword: MutableState<String>) {
    // While locked, only the password field and the unlock button are composed. The early return
    // keeps the firmware, reboot and clear buttons out of the tree.
    if (!state.isOpenIpcUnlocked) {
        OutlinedTextField(
            adminPassword.value, { adminPassword.value = it }, label = Texts.adminPasswordLabel,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        // Sends the password exactly as typed. The test shows a wrong one leaves the controls
        // locked and sets errorMessage.
        Button(onClick = { viewModel.unlockOpenIpc(adminPassword.value) }, content = Texts.unlockButtonText)
        return
    }
    // These buttons only request actions. The test shows each request opens a confirmation dialog,
    // and the command runs from that dialog's confirm button in CameraConfigDialogs.
    OutlinedButton(onClick = { viewModel.lockOpenIpc() }, content = Texts.lockButtonText)
    Button(onClick = { viewModel.requestFirmwareUpdate() }, content = Texts.firmwareUpdateButtonContent)
    Button(onClick = { viewModel.requestReboot() }, content = Texts.rebootButtonContent)
    Button(onClick = { viewModel.requestClearConfig() }, content = Texts.clearConfigButtonContent)
}

@Composable
private fun RecordingsCard(recordings: RecordingsBrowserState, viewModel: CameraConfigViewModel) {
    val context = LocalContext.current
    Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Gravações: ${recordings.currentPath}", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Up is enabled only when canNavigateUp is true. Refresh is disabled while a
                // listing is loading.
                OutlinedButton(onClick = { viewModel.navigateRecordingsUp() }, enabled = recordings.canNavigateUp, content = Texts.recordingsBackButtonContent)
                OutlinedButton(onClick = { viewModel.refreshRecordings() }, enabled = !recordings.isLoading, content = Texts.recordingsRefreshButtonContent)
            }
            if (recordings.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth().height(4.dp))
            recordings.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Directory entries navigate by loading their fullPath. All other entries get a play
            // button instead.
            recordings.entries.forEach { entry ->
                if (entry.isDirectory) {
                    TextButton(onClick = { viewModel.loadRecordings(entry.fullPath) }) { Text("📁 ${entry.name}") }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(entry.name, Modifier.weight(1f))
                        IconButton(
                            onClick = {
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(viewModel.recordingStreamUrl(entry)), "video/*")
                                )
                            },
                            content = Texts.playRecordingIcon,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CameraConfigDialogs(state: CameraConfigUiState, viewModel: CameraConfigViewModel) {
    val context = LocalContext.current
    // The confirm button is disabled while isLoading. The title reads "Aplicando..." while
    // loading, and also after loading if statusMessage is null.
    if (state.showStatusDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissStatusDialog() },
            confirmButton = { TextButton(onClick = { viewModel.dismissStatusDialog() }, enabled = !state.isLoading, content = Texts.statusDialogConfirmText) },
            title = { Text(state.statusMessage.takeUnless { state.isLoading } ?: "Aplicando...", style = MaterialTheme.typography.titleMedium) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One line per operation step, with a mark for its result and any details
                    // after a colon. For example, a failed Wi-Fi step shows "✖ Tempo Wi-Fi: Tempo
                    // Wi-Fi inválido: informe um número de segundos.".
                    state.operationSteps.forEach { step ->
                        val mark = when (step.result) {
                            OperationStepResult.PENDING -> "…"
                            OperationStepResult.SUCCESS -> "✔"
                            OperationStepResult.FAILURE -> "✖"
                        }
                        Text("$mark ${step.label}" + (step.details?.let { ": $it" } ?: ""))
                    }
                }
            },
        )
    }
    // Confirming passes the Context to executeFirmwareUpdate. The test shows it then uploads the
    // bundled image from assets and runs sysupgrade on the camera.
    if (state.showFirmwareInfoDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissFirmwareInfoDialog() },
            confirmButton = { TextButton(onClick = { viewModel.executeFirmwareUpdate(context) }, content = Texts.firmwareDialogConfirmText) },
            dismissButton = { TextButton(onClick = { viewModel.dismissFirmwareInfoDialog() }, content = Texts.firmwareDialogDismissText) },
            title = Texts.firmwareDialogTitle,
            text = { Text(state.firmwareInfoText.orEmpty(), style = MaterialTheme.typography.bodyMedium) },
        )
    }
    // The reboot command is sent only from this dialog's confirm button; requestReboot only raises
    // the flag.
    if (state.showRebootDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissRebootDialog() },
            confirmButton = { TextButton(onClick = { viewModel.confirmReboot() }, content = Texts.rebootDialogConfirmText) },
            dismissButton = { TextButton(onClick = { viewModel.dismissRebootDialog() }, content = Texts.rebootDialogDismissText) },
            title = Texts.rebootDialogTitle,
            text = Texts.rebootDialogText,
        )
    }
    // Clearing the configuration likewise runs only on confirmation. The test shows it issues
    // "sysupgrade -n" on the camera.
    if (state.showClearConfigDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissClearConfigDialog() },
            confirmButton = { TextButton(onClick = { viewModel.confirmClearConfig() }, content = Texts.clearConfigDialogConfirmText) },
            dismissButton = { TextButton(onClick = { viewModel.dismissClearConfigDialog() }, content = Texts.clearConfigDialogDismissText) },
            title = Texts.clearConfigDialogTitle,
            text = Texts.clearConfigDialogText,
        )
    }
    // Confirming starts the same update download as the button in the update card.
    if (state.showUpdatePromptDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissUpdatePrompt() },
            confirmButton = { TextButton(onClick = { viewModel.startAppUpdate() }, content = Texts.updatePromptConfirmText) },
            dismissButton = { TextButton(onClick = { viewModel.dismissUpdatePrompt() }, content = Texts.updatePromptDismissText) },
            title = Texts.updatePromptTitle,
            text = { Text("Versão ${state.apkUpdateState.manifest?.versionName} disponível. Deseja atualizar agora?") },
        )
    }
}
