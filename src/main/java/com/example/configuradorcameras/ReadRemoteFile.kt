package com.example.configuradorcameras

/**
 * Lê o conteúdo completo de um arquivo remoto.
 *
 * Delega para [SshClient.readFile].
 *
 * @param client Cliente SSH conectado à câmera
 * @param path Caminho absoluto do arquivo remoto (ex: `/etc/config.json`)
 * @return [Result.success] com o conteúdo como String, ou [Result.failure] com a exceção
 */
internal suspend fun readRemoteFile(
    client: SshClient,
    path: String,
): Result<String> {
    // Errors and empty content pass through unchanged.
    return client.readFile(path)
}
