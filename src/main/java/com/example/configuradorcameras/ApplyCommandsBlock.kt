package com.example.configuradorcameras

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executa uma sequência de comandos SSH em bloco.
 *
 * Abre uma sessão via [withConnectedExecutor], executa todos os comandos de uma vez
 * usando `SshClient.execute`, e retorna um [Result] com o [SshResult] da execução.
 *
 * ## Condições de erro
 * - A lista de comandos está vazia.
 * - Não é possível estabelecer a conexão SSH.
 * - A execução dos comandos lança uma exceção.
 *
 * @param commands Sequência de comandos shell a executar remotamente
 * @return [Result.success] com [SshResult], ou [Result.failure] com a exceção ocorrida
 */
suspend fun CameraRepository.applyCommands(commands: List<String>): Result<SshResult> = withContext(Dispatchers.IO) {
    // Checked before connecting, so an empty list fails without opening an SSH session.
    if (commands.isEmpty()) {
        return@withContext Result.failure(IllegalArgumentException("No commands to execute"))
    }
    // Only exceptions become Result.failure here; an SshResult reporting a failed run is still
    // returned as success.
    withConnectedExecutor { executor ->
        runCatching { executor.execute(commands) }
    }
}
