/*
 * Writes text to a remote file with printf, redirecting its output over the file, and turns a
 * failed command into a failure carrying stderr.
 */
package com.example.configuradorcameras

internal suspend fun SshCommandExecutor.writeFileContent(
    content: String,
    appendNewLine: Boolean,
    path: String
): Result<Unit> {
    // Escape the characters the remote shell interprets inside double quotes
    val escaped = content
        .replace("\\", "\\\\")
        .replace("$", "\\$")
        .replace("`", "\\`")
        .replace("\"", "\\\"")
    // The content is an argument, not the format, so % in it prints literally.
    val format = if (appendNewLine) "%s\\n" else "%s"
    val command = "printf \"$format\" \"$escaped\" > ${quoteShellArgument(path)}"
    val result = executeInternal(command)
    return if (result.isSuccess) {
        Result.success(Unit)
    } else {
        Result.failure(IllegalStateException("Failed to write $path: ${result.stderr}"))
    }
}

/**
 * Each embedded quote becomes '\'' so the path stays one word, e.g. a'b -> 'a'\''b'.
 */
private fun quoteShellArgument(value: String): String =
    "'" + value.replace("'", "'\\''") + "'"
