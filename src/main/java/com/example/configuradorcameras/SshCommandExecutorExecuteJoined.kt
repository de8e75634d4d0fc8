/*
 * Runs several commands as one shell line, dropping blank entries and separating the rest with
 * semicolons.
 */
package com.example.configuradorcameras

internal suspend fun SshCommandExecutor.executeJoined(commands: List<String>): SshResult =
    executeInternal(
        commands.filter { it.isNotBlank() }.joinToString("; ")
    )
