package com.example.configuradorcameras

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Sincroniza o relógio da câmera com a data/hora local do dispositivo Android.
 *
 * Executa uma sequência de comandos para:
 * 1. Remover arquivos de timezone anteriores (`/etc/TZ`, `/etc/timezone`)
 * 2. Definir a data do sistema (`date -s YYYY-MM-DD`)
 * 3. Definir a hora do sistema (`date -s` com [CameraRepository.TIME_FORMATTER])
 * 4. Gravar a hora no RTC (`hwclock -w`, com fallback `|| true`)
 *
 * ## Condições de erro
 * - Falha ao estabelecer a conexão SSH
 * - A execução dos comandos de sincronização retorna falha
 *
 * @param localDateTime Data e hora local do Android a ser aplicada
 * @return [Result.success] se a sincronização for bem-sucedida, ou [Result.failure] com a exceção
 */
internal suspend fun CameraRepository.syncCameraTimeFrom(localDateTime: LocalDateTime): Result<Unit> = withContext(Dispatchers.IO) {
    // ISO_LOCAL_DATE yields the YYYY-MM-DD form. The value carries no zone, so the device's
    // wall-clock time is sent as is.
    val dateCommand = localDateTime.toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE)
    val timeCommand = localDateTime.toLocalTime().format(CameraRepository.TIME_FORMATTER)
    val commands = buildList {
        // Timezone files are removed before the clock is set, so the later steps run without them.
        add("rm -f /etc/TZ")
        add("rm -f /etc/timezone")
        add("date -s $dateCommand")
        add("date -s $timeCommand")
        // "|| true" makes this step exit 0 even when hwclock fails, so that alone never fails the
        // sync.
        add("hwclock -w || true")
    }
    executeTimeSync(commands)
}

private suspend fun CameraRepository.executeTimeSync(commands: List<String>): Result<Unit> {
    return withConnectedExecutor { executor ->
        val result = executor.execute(commands)
        // The whole batch must succeed. The error message uses stderr, or the exit status when
        // stderr is blank.
        if (result.isSuccess) {
            Result.success(Unit)
        } else {
            Result.failure(
                IllegalStateException(
                    "Falha ao sincronizar hora: ${result.stderr.ifBlank { "status ${result.exitStatus}" }}",
                ),
            )
        }
    }
}
