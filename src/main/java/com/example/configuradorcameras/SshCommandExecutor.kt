/*
 * Runs shell commands and writes files on a remote host over one shared, password-authenticated
 * JSch session, with suspend entry points that move the blocking work onto the IO dispatcher.
 * Every operation first calls ensureSession, which reuses a connected session or opens a new one
 * under a lock. Each call then opens its own exec channel and polls until that channel closes.
 * Output goes into in-memory buffers and comes back as an SshResult, while file writes pipe bytes
 * into a remote `cat >` on a single-quoted path. Any failure on a channel drops the shared
 * session, so the next call reconnects.
 */
package com.example.configuradorcameras

import com.jcraft.jsch.ChannelExec
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import java.io.ByteArrayOutputStream
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * timeoutMs bounds both the session connect and each channel connect, and it is also set as the
 * session's socket timeout.
 */
class SshCommandExecutor(
    private val host: String,
    private val port: Int = 22,
    private val username: String = "root",
    private val password: String = "CHANGE_ME",
    private val timeoutMs: Int = 10_000,
) : SshClient {

    private val jsch = JSch()
    /**
     * Guards creation and teardown of the session, so two callers never open or close one at the
     * same time.
     */
    private val sessionLock = Any()
    /**
     * Volatile so that the unlocked first read in ensureSession sees a session stored by another
     * thread.
     */
    @Volatile
    private var session: Session? = null

    override suspend fun ensureConnected(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            ensureSession()
            // ensureSession returns the Session, so Unit is produced here; a failed connect
            // becomes Result.failure instead of throwing.
            Unit
        }
    }

    override fun close() {
        synchronized(sessionLock) {
            // Only a connected session is disconnected, but the field is cleared either way so the
            // next call builds a fresh one.
            session?.takeIf { it.isConnected }?.disconnect()
            session = null
        }
    }

    override suspend fun execute(command: String): SshResult = withContext(Dispatchers.IO) {
        executeInternal(command)
    }


    /**
     * Runs the commands in order and stops at the first one whose result is not a success. For
     * ["a", "b", "c"] with "b" failing, b's result is returned and c never runs.
     */
    override suspend fun execute(commands: List<String>): SshResult = withContext(Dispatchers.IO) {
        var lastResult: SshResult? = null
        commands.forEach { command ->
            val result = executeInternal(command)
            if (!result.isSuccess) {
                return@withContext result
            }
            lastResult = result
        }
        // lastResult is null only for an empty list, which counts as success with exit 0 and no
        // output.
        lastResult ?: SshResult(0, "", "")
    }

    override suspend fun readFile(path: String): Result<String> = withContext(Dispatchers.IO) {
        val result = executeInternal("cat ${singleQuote(path)}")
        if (result.isSuccess) {
            // Only trailing CR/LF are removed, so "abc\r\n" becomes "abc" and inner newlines stay.
            Result.success(result.stdout.trimEnd('\n', '\r'))
        } else {
            Result.failure(IllegalStateException("Failed to read $path: ${result.stderr}"))
        }
    }


    /**
     * Writes content exactly as given, with no newline added.
     */
    suspend fun writeFile(path: String, content: String): Result<Unit> =
        writeFile(path, content, false)


    override suspend fun writeFile(path: String, content: String, appendNewLine: Boolean): Result<Unit> =
        withContext(Dispatchers.IO) {
            // At most one "\n" is appended, and it is added before UTF-8 encoding.
            val text = if (appendNewLine) "$content\n" else content
            val bytes = text.toByteArray(Charsets.UTF_8)
            runCatching {
                uploadFileInternal(path, bytes)
            }
        }


    override suspend fun uploadFile(path: String, data: ByteArray): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            uploadFileInternal(path, data)
        }
    }

    internal fun executeInternal(command: String): SshResult {
        val session = ensureSession()
        val channel = try {
            session.openChannel("exec") as ChannelExec
        } catch (ex: Exception) {
            // A channel that cannot be opened is treated as a broken session, so the session is
            // dropped before rethrowing.
            closeOnError()
            throw ex
        }

        val stdoutStream = ByteArrayOutputStream()
        val stderrStream = ByteArrayOutputStream()

        try {
            channel.setCommand(command)
            // With no input stream, the remote command gets no stdin from this side.
            channel.inputStream = null
            channel.setOutputStream(stdoutStream)
            channel.setErrStream(stderrStream)
            channel.connect(timeoutMs)

            // Wait for the channel to close to ensure we have the full exit status and output.
            while (!channel.isClosed) {
                try {
                    Thread.sleep(50)
                } catch (_: InterruptedException) {
                    break
                }
            }

            val exitStatus = channel.exitStatus
            val stdout = stdoutStream.toString(Charsets.UTF_8.name())
            val stderr = stderrStream.toString(Charsets.UTF_8.name())
            return SshResult(exitStatus, stdout, stderr)
        } catch (ex: Exception) {
            // Any failure while the command runs also drops the session; finally still disconnects
            // the channel.
            closeOnError()
            throw ex
        } finally {
            if (channel.isConnected) {
                channel.disconnect()
            }
        }
    }

    private fun uploadFileInternal(path: String, data: ByteArray) {
        val session = ensureSession()
        val channel = try {
            session.openChannel("exec") as ChannelExec
        } catch (ex: Exception) {
            closeOnError()
            throw ex
        }

        val stdout = ByteArrayOutputStream()
        val stderr = ByteArrayOutputStream()

        try {
            val quotedPath = singleQuote(path)
            // The remote cat creates or truncates the file and fills it from this channel's input.
            channel.setCommand("cat > $quotedPath")
            channel.inputStream = null
            channel.setOutputStream(stdout)
            channel.setErrStream(stderr)
            channel.connect(timeoutMs)

            // Closing the stream through use ends the remote input, which lets cat exit and the
            // channel close, so the wait loop below can finish.
            channel.outputStream.use { outputStream ->
                var offset = 0
                val chunkSize = 16 * 1024
                while (offset < data.size) {
                    // For 40000 bytes the writes are 16384, 16384 and then 7232.
                    val length = min(chunkSize, data.size - offset)
                    outputStream.write(data, offset, length)
                    offset += length
                }
                outputStream.flush()
            }

            while (!channel.isClosed) {
                try {
                    Thread.sleep(50)
                } catch (_: InterruptedException) {
                    break
                }
            }

            val exitStatus = channel.exitStatus
            // A nonzero exit becomes an exception carrying stderr; the catch below then also drops
            // the session.
            if (exitStatus != 0) {
                val err = stderr.toString(Charsets.UTF_8.name())
                throw IllegalStateException("Failed to upload $path (exit $exitStatus): $err")
            }
        } catch (ex: Exception) {
            closeOnError()
            throw ex
        } finally {
            if (channel.isConnected) {
                channel.disconnect()
            }
        }
    }

    /**
     * Wraps the input in single quotes and turns each ' into '\'' so the shell reads it literally:
     * it's becomes 'it'\''s'.
     */
    private fun singleQuote(input: String): String {
        if (input.isEmpty()) return "''"
        val builder = StringBuilder(input.length + 2)
        builder.append('\'')
        for (ch in input) {
            if (ch == '\'') {
                builder.append("'\\''")
            } else {
                builder.append(ch)
            }
        }
        builder.append('\'')
        return builder.toString()
    }

    /**
     * The first check runs without the lock for speed; the second check inside the lock stops two
     * threads from both connecting.
     */
    private fun ensureSession(): Session {
        val current = session
        if (current != null && current.isConnected) {
            return current
        }

        synchronized(sessionLock) {
            val existing = session
            if (existing != null && existing.isConnected) {
                return existing
            }

            val newSession = jsch.getSession(username, host, port).apply {
                setPassword(password)
                // The key the camera shows first is kept while this executor lives (until the next connect); another key is refused
                setConfig("StrictHostKeyChecking", if (jsch.hostKeyRepository.hostKey.isEmpty()) "no" else "yes")
                setTimeout(timeoutMs)
            }

            // If connect throws, the field is not updated, so the next call tries again.
            newSession.connect(timeoutMs)
            session = newSession
            return newSession
        }
    }

    private fun closeOnError() {
        synchronized(sessionLock) {
            session?.takeIf { it.isConnected }?.disconnect()
            session = null
        }
    }
}
