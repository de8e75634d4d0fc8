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
public object `ComposableSingletons$CameraConfigScreenKt` {
  internal val `lambda$-2080929162`: @Composable RowScope.() -> Unit = @Composable {
    Text("Atualizar agora")
  }

  internal val `lambda$-1654374664`: @Composable RowScope.() -> Unit = @Composable {
    Text("Depois")
  }

  internal val `lambda$1061916349`: @Composable () -> Unit = @Composable {
    Text("Nova versão disponível", style=MaterialTheme.typography.titleMedium)
  }

  internal val `lambda$1067497621`: @Composable RowScope.() -> Unit = @Composable {
    Text("Entendi")
  }

  internal val `lambda$-69448654`: @Composable RowScope.() -> Unit = @Composable {
    Text("Abrir Wi-Fi")
  }

  internal val `lambda$-79042892`: @Composable RowScope.() -> Unit = @Composable {
    Text("Atualizar")
  }

  internal val `lambda$347511606`: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancelar")
  }

  internal val `lambda$-1231164677`: @Composable () -> Unit = @Composable {
    Text("Atualizar firmware OpenIPC", style=MaterialTheme.typography.titleMedium)
  }

  internal val `lambda$-1225583405`: @Composable RowScope.() -> Unit = @Composable {
    Text("Sim, reiniciar")
  }

  internal val `lambda$-799028907`: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancelar")
  }

  internal val `lambda$1917262106`: @Composable () -> Unit = @Composable {
    Text("Reiniciar câmera", style=MaterialTheme.typography.titleMedium)
  }

  internal val `lambda$-16944293`: @Composable () -> Unit = @Composable {
    Text("Esta ação executa o comando reboot via SSH. Após o reinício, conecte-se novamente ao Wi-Fi da câmera e use o botão Reconectar do aplicativo. Se a câmera não possuir interruptor físico, mantenha o botão de ligar pressionado por 8 segundos para religá-la.", style=MaterialTheme.typography.bodyMedium)
  }

  internal val `lambda$1922843378`: @Composable RowScope.() -> Unit = @Composable {
    Text("Sim, limpar")
  }

  internal val `lambda$-1945569420`: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancelar")
  }

  internal val `lambda$770721593`: @Composable () -> Unit = @Composable {
    Text("Limpar configurações da câmera", style=MaterialTheme.typography.titleMedium)
  }

  internal val `lambda$-1163484806`: @Composable () -> Unit = @Composable {
    Text("Esta ação executa sysupgrade -n via SSH. A câmera será reiniciada e perderá as configurações atuais. Deseja continuar?", style=MaterialTheme.typography.bodyMedium)
  }

  internal val `lambda$-1217404712`: @Composable () -> Unit = @Composable {
    Text("Endereço IP")
  }

  internal val `lambda$435709377`: @Composable () -> Unit = @Composable {
    Text("OSD 1 (ponto)")
  }

  internal val `lambda$-1520437536`: @Composable () -> Unit = @Composable {
    Text("OSD 2 (câmera)")
  }

  internal val `lambda$-2109374969`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Settings,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Aplicar Configurações")
  }

  internal val `lambda$-1678706192`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Atualizar imagem",
    )
  }

  internal val `lambda$1841563525`: @Composable () -> Unit = @Composable {
    Text("Senha de administrador")
  }

  internal val `lambda$1917691611`: @Composable RowScope.() -> Unit = @Composable {
    Text("Desbloquear")
  }

  internal val `lambda$1034355989`: @Composable RowScope.() -> Unit = @Composable {
    Text("Bloquear")
  }

  internal val `lambda$-294935218`: @Composable () -> Unit = @Composable {
    Text("Endereço IP da câmera")
  }

  internal val `lambda$1768987909`: @Composable () -> Unit = @Composable {
    Text("Tempo Wi-Fi (s)")
  }

  internal val `lambda$442573348`: @Composable RowScope.() -> Unit = @Composable {
    Text("Aplicar tempo Wi-Fi")
  }

  internal val `lambda$-1997738938`: @Composable () -> Unit = @Composable {
    Text("SSID / UID")
  }

  internal val `lambda$-432910891`: @Composable () -> Unit = @Composable {
    Text("FTR-")
  }

  internal val `lambda$1845115995`: @Composable RowScope.() -> Unit = @Composable {
    Text("Aplicar SSID")
  }

  internal val `lambda$2089713729`: @Composable RowScope.() -> Unit = @Composable {
    Text("Verificar atualizações")
  }

  internal val `lambda$-1168396168`: @Composable RowScope.() -> Unit = @Composable {
    Text("Atualizar agora")
  }

  internal val `lambda$-2029294742`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.SystemUpdateAlt,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Iniciar atualização de firmware")
  }

  internal val `lambda$668642785`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.PowerSettingsNew,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Reiniciar câmera")
  }

  internal val `lambda$-1482840350`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.SettingsBackupRestore,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Limpar configurações da câmera")
  }

  internal val `lambda$-463137083`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Atualizar imagem",
    )
  }

  internal val `lambda$2083028661`: @Composable RowScope.() -> Unit = @Composable {
    Text("Armazenar resultado atual")
  }

  internal val `lambda$-864582871`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Voltar",
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Voltar")
  }

  internal val `lambda$-934837468`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.Refresh,
      contentDescription = "Atualizar",
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Atualizar")
  }

  internal val `lambda$967135626`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.PlayArrow,
      contentDescription = "Abrir gravação",
    )
  }

  internal val `lambda$-2122317855`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.CameraAlt,
      contentDescription = null,
      modifier = Modifier.padding(end=4.dp),
    )
    Text("Capturar foto")
  }
}
