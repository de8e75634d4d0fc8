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
import com.example.configuradorcameras.`ComposableSingletons$CameraConfigScreenKt` as Texts

@Composable
fun CameraConfigScreen(viewModel: CameraConfigViewModel, onCapturePhoto: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val installFile = state.apkUpdateState.downloadedFile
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
        state.statusMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (state.showOpenWifiSettingsButton) {
            OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }, content = Texts.`lambda$-69448654`)
        }
        Card {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(state.ip, viewModel::onIpChange, label = Texts.`lambda$-1217404712`, modifier = Modifier.fillMaxWidth())
                Button(onClick = { viewModel.connect() }, enabled = !state.isLoading) {
                    Text(if (state.isLoading) "Aguarde..." else "Reconectar")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(if (state.isCameraConnected) "Imagem da câmera" else "Câmera desconectada", Modifier.weight(1f))
                    if (state.isFetchingImage) CircularProgressIndicator(Modifier.size(24.dp))
                    IconButton(onClick = { viewModel.refreshImage() }, content = Texts.`lambda$-1678706192`)
                }
                val picture = remember(state.imageBytes) { state.imageBytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } }
                picture?.let { Image(it.asImageBitmap(), contentDescription = "Imagem da câmera", modifier = Modifier.fillMaxWidth()) }
                state.recordingStatusMessage?.let { Text(it) }
            }
        }
        Card {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(state.osd1, viewModel::onOsd1Change, label = Texts.`lambda$435709377`, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(state.osd2, viewModel::onOsd2Change, label = Texts.`lambda$-1520437536`, modifier = Modifier.fillMaxWidth())
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Espelhar imagem", Modifier.weight(1f))
                    Switch(state.mirror == true, viewModel::onMirrorChange)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Inverter imagem", Modifier.weight(1f))
                    Switch(state.flip == true, viewModel::onFlipChange)
                }
                Button(onClick = { viewModel.applyConfiguration() }, enabled = !state.isLoading, content = Texts.`lambda$-2109374969`)
            }
        }
        WifiAndSsidCard(state, viewModel)
        Card {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { viewModel.storeCurrentResult() }, content = Texts.`lambda$2083028661`)
                Button(onClick = { viewModel.sendStoredNotifications() }, enabled = !state.isSendingStoredNotifications) {
                    Text(if (state.isSendingStoredNotifications) "Enviando registros..." else "Enviar registros (${state.storedNotificationCount})")
                }
                Button(onClick = onCapturePhoto, content = Texts.`lambda$-2122317855`)
                when (val photo = state.photoUploadState) {
                    PhotoUploadState.Idle -> Unit
                    PhotoUploadState.Capturing -> Text("Capturando foto...")
                    PhotoUploadState.Saving -> Text("Armazenando foto...")
                    is PhotoUploadState.Success -> Text(photo.message ?: "Foto armazenada.")
                    is PhotoUploadState.Failure -> Text(photo.message, color = MaterialTheme.colorScheme.error)
                }
                Text(
                    "GPS: ${state.latitude ?: "-"}, ${state.longitude ?: "-"} · Bússola: " +
                        (state.compassAzimuth?.let { String.format("%.0f°", it) } ?: "-")
                )
            }
        }
        Card {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                val update = state.apkUpdateState
                Button(onClick = { viewModel.checkForAppUpdate() }, content = Texts.`lambda$2089713729`)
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
                if (update.status == ApkUpdateStatusType.UPDATE_AVAILABLE) {
                    Button(onClick = { viewModel.startAppUpdate() }, content = Texts.`lambda$-1168396168`)
                }
                if (update.status == ApkUpdateStatusType.DOWNLOADING) {
                    LinearProgressIndicator({ (update.downloadProgressPercent ?: 0) / 100f }, Modifier.fillMaxWidth())
                    Text("${update.downloadProgressPercent ?: 0}% · ${formatBytes(update.bytesDownloaded ?: 0L)} de ${formatBytes(update.totalBytes ?: 0L)}")
                }
            }
        }
        RecordingsCard(state.recordingsState, viewModel)
    }
    CameraConfigDialogs(state, viewModel)
}

@Composable
private fun WifiAndSsidCard(state: CameraConfigUiState, viewModel: CameraConfigViewModel) {
    val adminPassword = remember { mutableStateOf("") }
    LaunchedEffect(state.isOpenIpcUnlocked, block = CameraConfigScreenWifiAndSsidCardClosure1x1x1x1(state, adminPassword))
    Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(state.wifiTimeoutSeconds, viewModel::onWifiTimeoutChange, label = Texts.`lambda$1768987909`, modifier = Modifier.fillMaxWidth())
            Button(onClick = { viewModel.applyWifiTimeout() }, content = Texts.`lambda$442573348`)
            OutlinedTextField(
                state.ssid, viewModel::onSsidChange, label = Texts.`lambda$-1997738938`, prefix = Texts.`lambda$-432910891`,
                modifier = Modifier.fillMaxWidth(),
            )
            Button(onClick = { viewModel.applySsid() }, content = Texts.`lambda$1845115995`)
            OpenIpcControls(state, viewModel, adminPassword)
        }
    }
}

@Composable
private fun OpenIpcControls(state: CameraConfigUiState, viewModel: CameraConfigViewModel, adminPassword: MutableState<String>) {
    if (!state.isOpenIpcUnlocked) {
        OutlinedTextField(
            adminPassword.value, { adminPassword.value = it }, label = Texts.`lambda$1841563525`,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        Button(onClick = { viewModel.unlockOpenIpc(adminPassword.value) }, content = Texts.`lambda$1917691611`)
        return
    }
    OutlinedButton(onClick = { viewModel.lockOpenIpc() }, content = Texts.`lambda$1034355989`)
    Button(onClick = { viewModel.requestFirmwareUpdate() }, content = Texts.`lambda$-2029294742`)
    Button(onClick = { viewModel.requestReboot() }, content = Texts.`lambda$668642785`)
    Button(onClick = { viewModel.requestClearConfig() }, content = Texts.`lambda$-1482840350`)
}

@Composable
private fun RecordingsCard(recordings: RecordingsBrowserState, viewModel: CameraConfigViewModel) {
    val context = LocalContext.current
    Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Gravações: ${recordings.currentPath}", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { viewModel.navigateRecordingsUp() }, enabled = recordings.canNavigateUp, content = Texts.`lambda$-864582871`)
                OutlinedButton(onClick = { viewModel.refreshRecordings() }, enabled = !recordings.isLoading, content = Texts.`lambda$-934837468`)
            }
            if (recordings.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth().height(4.dp))
            recordings.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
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
                            content = Texts.`lambda$967135626`,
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
    if (state.showStatusDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissStatusDialog() },
            confirmButton = { TextButton(onClick = { viewModel.dismissStatusDialog() }, enabled = !state.isLoading, content = Texts.`lambda$1067497621`) },
            title = { Text(state.statusMessage.takeUnless { state.isLoading } ?: "Aplicando...", style = MaterialTheme.typography.titleMedium) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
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
    if (state.showFirmwareInfoDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissFirmwareInfoDialog() },
            confirmButton = { TextButton(onClick = { viewModel.executeFirmwareUpdate(context) }, content = Texts.`lambda$-79042892`) },
            dismissButton = { TextButton(onClick = { viewModel.dismissFirmwareInfoDialog() }, content = Texts.`lambda$347511606`) },
            title = Texts.`lambda$-1231164677`,
            text = { Text(state.firmwareInfoText.orEmpty(), style = MaterialTheme.typography.bodyMedium) },
        )
    }
    if (state.showRebootDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissRebootDialog() },
            confirmButton = { TextButton(onClick = { viewModel.confirmReboot() }, content = Texts.`lambda$-1225583405`) },
            dismissButton = { TextButton(onClick = { viewModel.dismissRebootDialog() }, content = Texts.`lambda$-799028907`) },
            title = Texts.`lambda$1917262106`,
            text = Texts.`lambda$-16944293`,
        )
    }
    if (state.showClearConfigDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissClearConfigDialog() },
            confirmButton = { TextButton(onClick = { viewModel.confirmClearConfig() }, content = Texts.`lambda$1922843378`) },
            dismissButton = { TextButton(onClick = { viewModel.dismissClearConfigDialog() }, content = Texts.`lambda$-1945569420`) },
            title = Texts.`lambda$770721593`,
            text = Texts.`lambda$-1163484806`,
        )
    }
    if (state.showUpdatePromptDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissUpdatePrompt() },
            confirmButton = { TextButton(onClick = { viewModel.startAppUpdate() }, content = Texts.`lambda$-2080929162`) },
            dismissButton = { TextButton(onClick = { viewModel.dismissUpdatePrompt() }, content = Texts.`lambda$-1654374664`) },
            title = Texts.`lambda$1061916349`,
            text = { Text("Versão ${state.apkUpdateState.manifest?.versionName} disponível. Deseja atualizar agora?") },
        )
    }
}
