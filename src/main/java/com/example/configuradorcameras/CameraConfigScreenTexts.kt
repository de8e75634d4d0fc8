/*
 * Holds the fixed Portuguese labels, dialog titles and messages, and icon-plus-text button bodies
 * of the camera configuration screen, each as a composable lambda value. Values typed `@Composable
 * RowScope.() -> Unit` fit the content slot of Material3 buttons, whose content runs inside a Row.
 * Plain `@Composable () -> Unit` values fit slots such as dialog titles and texts or text-field
 * labels and prefixes. Nothing here holds state or needs calls in any order; each lambda only
 * emits UI when composed.
 */
package com.example.configuradorcameras

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SettingsBackupRestore
import androidx.compose.material.icons.filled.SystemUpdateAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas of the camera configuration screen that capture no values from their enclosing scope.
 */
public object CameraConfigScreenTexts {
  /**
   * The RowScope receiver lets this be passed straight to a button content slot. The same caption
   * is also defined separately by startAppUpdateButtonText, so editing one does not change the
   * other.
   */
  internal val updatePromptConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("Atualizar agora")
  }

  internal val updatePromptDismissText: @Composable RowScope.() -> Unit = @Composable {
    Text("Depois")
  }

  /**
   * The titleMedium style is read from MaterialTheme when the lambda composes, so titles follow
   * whatever theme surrounds the dialog that shows them.
   */
  internal val updatePromptTitle: @Composable () -> Unit = @Composable {
    Text("Nova versão disponível", style=MaterialTheme.typography.titleMedium)
  }

  internal val statusDialogConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("Entendi")
  }

  internal val openWifiSettingsText: @Composable RowScope.() -> Unit = @Composable {
    Text("Abrir Wi-Fi")
  }

  internal val firmwareDialogConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("Atualizar")
  }

  internal val firmwareDialogDismissText: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancelar")
  }

  internal val firmwareDialogTitle: @Composable () -> Unit = @Composable {
    Text("Atualizar firmware OpenIPC", style=MaterialTheme.typography.titleMedium)
  }

  /**
   * The confirm, dismiss, title and text values are separate, so a dialog takes each one in its
   * own slot.
   */
  internal val rebootDialogConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("Sim, reiniciar")
  }

  internal val rebootDialogDismissText: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancelar")
  }

  internal val rebootDialogTitle: @Composable () -> Unit = @Composable {
    Text("Reiniciar câmera", style=MaterialTheme.typography.titleMedium)
  }

  internal val rebootDialogText: @Composable () -> Unit = @Composable {
    // A single Text that wraps to the dialog width. It only tells the user how to reconnect after
    // the reboot and does not start anything.
    Text("Esta ação executa o comando reboot via SSH. Após o reinício, conecte-se novamente ao Wi-Fi da câmera e use o botão Reconectar do aplicativo. Se a câmera não possuir interruptor físico, mantenha o botão de ligar pressionado por 8 segundos para religá-la.", style=MaterialTheme.typography.bodyMedium)
  }

  internal val clearConfigDialogConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("Sim, limpar")
  }

  internal val clearConfigDialogDismissText: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancelar")
  }

  internal val clearConfigDialogTitle: @Composable () -> Unit = @Composable {
    Text("Limpar configurações da câmera", style=MaterialTheme.typography.titleMedium)
  }

  internal val clearConfigDialogText: @Composable () -> Unit = @Composable {
    // The command named in this message is only displayed. If the command that is actually
    // executed changes, this wording has to be updated by hand to match.
    Text("Esta ação executa sysupgrade -n via SSH. A câmera será reiniciada e perderá as configurações atuais. Deseja continuar?", style=MaterialTheme.typography.bodyMedium)
  }

  internal val ipLabel: @Composable () -> Unit = @Composable {
    Text("Endereço IP")
  }

  internal val osd1Label: @Composable () -> Unit = @Composable {
    Text("OSD 1 (ponto)")
  }

  internal val osd2Label: @Composable () -> Unit = @Composable {
    Text("OSD 2 (câmera)")
  }

  internal val applyConfigurationButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // The content description is null because the Text beside the icon already labels the button.
    // The 4.dp end padding keeps the icon from touching the caption inside the Row.
    Icon(
      imageVector = Icons.Filled.Settings,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Aplicar Configurações")
  }

  /**
   * An icon-only composable, so its content description is the only accessible label. refreshIcon
   * draws the same icon with the same description as a separate value.
   */
  internal val refreshImageIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Atualizar imagem",
    )
  }

  internal val adminPasswordLabel: @Composable () -> Unit = @Composable {
    Text("Senha de administrador")
  }

  /**
   * Pairs with lockButtonText, so the same button position can show either caption depending on
   * the current lock state.
   */
  internal val unlockButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text("Desbloquear")
  }

  internal val lockButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text("Bloquear")
  }

  internal val cameraIpLabel: @Composable () -> Unit = @Composable {
    Text("Endereço IP da câmera")
  }

  internal val wifiTimeoutLabel: @Composable () -> Unit = @Composable {
    // The "(s)" in the label tells the user that the value is entered in seconds.
    Text("Tempo Wi-Fi (s)")
  }

  internal val applyWifiTimeoutButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text("Aplicar tempo Wi-Fi")
  }

  internal val ssidLabel: @Composable () -> Unit = @Composable {
    Text("SSID / UID")
  }

  /**
   * Shows the fixed text "FTR-" through a prefix-style slot. Whether the prefix becomes part of
   * the stored SSID depends on the field's owner, not on this lambda.
   */
  internal val ssidPrefix: @Composable () -> Unit = @Composable {
    Text("FTR-")
  }

  internal val applySsidButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text("Aplicar SSID")
  }

  internal val checkForUpdatesButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text("Verificar atualizações")
  }

  /**
   * This has the same caption as updatePromptConfirmText, but it is typed for a button on the
   * screen rather than for the prompt dialog.
   */
  internal val startAppUpdateButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text("Atualizar agora")
  }

  /**
   * This follows the same icon, 4.dp padding and caption pattern as the other button bodies. The
   * null description relies on the caption to label the button.
   */
  internal val firmwareUpdateButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.SystemUpdateAlt,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Iniciar atualização de firmware")
  }

  internal val rebootButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.PowerSettingsNew,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Reiniciar câmera")
  }

  internal val clearConfigButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.SettingsBackupRestore,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Limpar configurações da câmera")
  }

  /**
   * Identical to refreshImageIcon in both icon and description.
   */
  internal val refreshIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Atualizar imagem",
    )
  }

  internal val storeResultButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text("Armazenar resultado atual")
  }

  internal val recordingsBackButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // The AutoMirrored arrow flips horizontally in right-to-left layouts, so it points backward
    // whichever way the text runs.
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Voltar",
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Voltar")
  }

  /**
   * Unlike the other icon buttons, this icon carries its own description as well as a caption.
   */
  internal val recordingsRefreshButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Atualizar",
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Atualizar")
  }

  internal val playRecordingIcon: @Composable () -> Unit = @Composable {
    // An icon-only composable for opening a recording, so "Abrir gravação" is its only accessible
    // label.
    Icon(
      imageVector = Icons.Filled.PlayArrow,
      contentDescription = "Abrir gravação",
    )
  }

  /**
   * This is the last button body. Its icon is left without a description because the caption names
   * the action.
   */
  internal val capturePhotoButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.CameraAlt,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Capturar foto")
  }
}
