package com.example.configuradorcameras

/**
 * Lê a configuração persistente completa da câmera.
 *
 * Lê o arquivo `/etc/config.json`, parseia o JSON usando Gson
 * e retorna o objeto [CameraPersistentConfig].
 *
 * Se o arquivo não existir ou estiver em branco, retorna uma configuração
 * vazia em vez de falhar.
 *
 * ## Condições de erro
 * - IO error ao ler o arquivo (com exceção da mensagem "No such file")
 * - JSON inválido ou malformado
 *
 * @return Configuração persistente completa da câmera
 */
internal suspend fun CameraRepository.readPersistentConfigFrom(
    executor: SshClient,
): Result<CameraPersistentConfig> {
    val remote = executor.readFile("/etc/config.json")
    return remote.fold(
        onSuccess = { content ->
            if (content.isBlank()) {
                Result.success(CameraPersistentConfig())
            } else {
                // Gson gives null for content such as the literal null, and mapCatching swaps that
                // for an empty config.
                runCatching { gson.fromJson(content, CameraPersistentConfig::class.java) }
                    .mapCatching { it ?: CameraPersistentConfig() }
            }
        },
        onFailure = { error ->
            if (error.message?.contains("No such file", ignoreCase = true) == true) {
                Result.success(CameraPersistentConfig())
            } else {
                Result.failure(error)
            }
        },
    )
}
