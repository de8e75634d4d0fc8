/*
 * Talks to a networked camera over two channels: OkHttp requests for the snapshot image, the JSON
 * config and its schema, and a lazily created SSH client for reading and writing files and running
 * shell commands. The fields baseUrl, host and httpPort are shared by both channels and are
 * replaced together by updateBaseUrlFromIp, which also closes and drops the cached SSH client so
 * the next SSH call builds one for the new host. SSH operations go through withConnectedExecutor,
 * which creates or reuses the client and retries the connection once before running its block.
 * Most calls report failures as Result values instead of throwing.
 */
package com.example.configuradorcameras

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.ProtocolException
import java.net.Socket
import java.net.URI
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * initialBaseUrl may omit the scheme or trailing slash and is normalized once here; later changes
 * go through updateBaseUrlFromIp. The SSH factory is called with the current host only when no
 * client is cached.
 */
class CameraRepository(
    initialBaseUrl: String,
    internal val gson: Gson = Gson(),
    private val httpClient: OkHttpClient = defaultClient(),
    private val sshClientFactory: SshClientFactory = SshClientFactory { host -> SshCommandExecutor(host = host) }
) {
    // Volatile so a URL set on one thread is seen by requests running on Dispatchers.IO threads.
    @Volatile
    private var baseUrl: String = normalizeBaseUrl(initialBaseUrl)
    // Bare host without scheme or path; the socket fallback connects to it and new SSH clients are
    // created for it.
    @Volatile
    internal var host: String = extractHost(this.baseUrl)
    // Port for the socket fallback; when the URL names none it is 443 for https and 80 otherwise.
    @Volatile
    internal var httpPort: Int = extractPort(this.baseUrl)

    // Set only after a successful getImage, so a later failed fetch leaves the previous frame in
    // place; null until the first success.
    @Volatile
    private var lastSuccessfulImage: ByteArray? = null

    // Cached SSH client, created lazily by ensureExecutor and discarded when the endpoint changes;
    // creation and replacement happen under executorLock.
    @Volatile
    private var sshExecutor: SshClient? = null
    private val executorLock = Any()

    fun updateBaseUrlFromIp(ip: String) {
        val (normalizedBase, targetHost, port) = parseEndpoint(ip)
        baseUrl = normalizedBase
        host = targetHost
        httpPort = port
        // The old client still targets the previous host, so it is closed and cleared under the
        // lock; ensureExecutor then builds a new one on the next SSH call.
        synchronized(executorLock) {
            sshExecutor?.close()
            sshExecutor = null
        }
    }

    fun currentIp(): String = host

    // Succeeds only when connectHttpPort returns within one second; the timeout's cancellation
    // exception is caught by runCatching and becomes a failure.
    suspend fun pingCamera(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            withTimeout(1000) {
                connectHttpPort()
            }
        }
    }

    suspend fun getImage(): Result<ByteArray> = withContext(Dispatchers.IO) {
        runCatching {
            // The millisecond timestamp query makes each URL unique, so no cache can hand back an
            // earlier frame.
            val request = Request.Builder()
                .url(buildUrl(IMAGE_ENDPOINT) + "?t=" + System.currentTimeMillis())
                .get()
                .withCameraAuth()
                .build()
            // use closes the response on every path; a non-2xx code and a missing body both become
            // IOException failures.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Failed to fetch snapshot (${response.code})")
                response.body?.bytes() ?: throw IOException("Empty snapshot body")
            }
        }.onSuccess { lastSuccessfulImage = it }
    }

    fun getLastSuccessfulImage(): ByteArray? = lastSuccessfulImage

    suspend fun fetchConfig(): Result<JsonObject> = withContext(Dispatchers.IO) {
        // A parse error from parseJsonObjectLenient is caught here too and ends up as a failed
        // Result.
        val primaryAttempt = runCatching {
            val request = Request.Builder()
                .url(buildUrl(CONFIG_ENDPOINT))
                .get()
                .withCameraAuth()
                .build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Failed to fetch config (${response.code})")
                val body = response.body?.string() ?: throw IOException("Empty config body")
                parseJsonObjectLenient(gson, body)
            }
        }
        // Only a ProtocolException leads to the socket fallback; HTTP error codes, timeouts and
        // parse errors are returned unchanged.
        if (primaryAttempt.isSuccess) return@withContext primaryAttempt
        // Retry over a raw socket when OkHttp rejects the camera's HTTP response
        when (primaryAttempt.exceptionOrNull()) {
            is ProtocolException -> runCatching { fetchConfigViaSocket() }
            else -> primaryAttempt
        }
    }

    // Sends a minimal HTTP/1.0 request by hand, reads until the camera closes the connection and
    // strips the headers itself. The exchange is bounded by a 1.5 s coroutine timeout, a 1 s
    // connect timeout and a 1.5 s socket read timeout.
    private suspend fun fetchConfigViaSocket(): JsonObject = withTimeout(1500) {
        // CONFIG_ENDPOINT is relative for buildUrl, so a leading slash is added for the request
        // line.
        val path = if (CONFIG_ENDPOINT.startsWith("/")) CONFIG_ENDPOINT else "/$CONFIG_ENDPOINT"
        val targetAddress = InetSocketAddress(host, httpPort)
        Socket().use { socket ->
            socket.soTimeout = 1500
            socket.connect(targetAddress, 1000)
            val writer = BufferedWriter(OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8))
            // The same Basic credentials as withCameraAuth, since this path bypasses the OkHttp
            // request builder.
            val credentials = Credentials.basic(DEFAULT_HTTP_USERNAME, DEFAULT_HTTP_PASSWORD)
            writer.append("GET ").append(path).append(" HTTP/1.0\r\n")
            writer.append("Authorization: ").append(credentials).append("\r\n")
            // HTTP/1.0 with Connection: close asks the server to end the stream after the body,
            // which is what lets readText return.
            writer.append("Connection: close\r\n")
            writer.append("\r\n")
            writer.flush()

            // readText blocks until end of stream; soTimeout ends the wait if the camera keeps the
            // socket open.
            val response = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8)).readText()
            // After a status line, the body starts after the first blank line; CRLF CRLF is tried
            // first, then LF LF, and if neither is found the body is empty. A reply with no status
            // line is taken as the body itself.
            val body = if (response.startsWith("HTTP/", ignoreCase = true)) {
                val separator = response.indexOf("\r\n\r\n")
                if (separator >= 0) {
                    response.substring(separator + 4)
                } else {
                    response.substringAfter("\n\n", "")
                }
            } else {
                response
            }.trim()

            if (body.isBlank()) throw IOException("Empty config body (fallback)")
            parseJsonObjectLenient(gson, body)
        }
    }

    suspend fun fetchConfigSchema(): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(buildUrl(CONFIG_SCHEMA_ENDPOINT))
                .get()
                .withCameraAuth()
                .build()
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Failed to fetch config schema (${response.code})")
                response.body?.string() ?: throw IOException("Empty schema body")
            }
        }
    }

    // The HTTP config is required and its failure aborts the snapshot. The two remote files and
    // the persistent config are optional and become null on failure, so an SSH problem still
    // yields a snapshot. Each of these SSH reads goes through withConnectedExecutor separately.
    suspend fun collectSnapshot(): Result<CameraSnapshot> {
        val config = fetchConfig().getOrElse { return Result.failure(it) }
        val wifiTempo = readRemoteFile(WIFI_TIMEOUT_PATH).getOrNull()
        val ssid = readRemoteFile(SSID_PATH).getOrNull()
        val persistent = readPersistentConfig().getOrElse { error ->
            Log.w("CameraRepository", "Failed to read persistent config: ${error.message}")
            null
        }
        // These three values come from the HTTP config, not from the persistent config.
        val idCamera = config.findPath("osd", "template")?.asStringOrNull()
        val mirror = config.findPath("image", "mirror")?.asBooleanOrNull()
        val flip = config.findPath("image", "flip")?.asBooleanOrNull()
        // For the timeout, the persistent config wins: a persistent value of 30 gives
        // wifiTimeoutSeconds 30 and raw text "30" whatever the file holds, and the file text is
        // used only when persistent is null or has no timeout. For the SSID it is the reverse: the
        // file content wins, and the persistent SSID is used only when the file read failed.
        return Result.success(
            CameraSnapshot(
                config = config,
                wifiTimeoutSeconds = persistent?.wifiTimeoutSeconds ?: wifiTempo?.toIntOrNull(),
                rawWifiTimeout = persistent?.wifiTimeoutSeconds?.toString() ?: wifiTempo,
                ssid = ssid ?: persistent?.ssid?.let(::ensureSsidFileContent),
                osdTemplate = idCamera,
                mirror = mirror,
                flip = flip,
                persistent
            )
        )
    }

    // Parsing is left to readPersistentConfigFrom; a connection failure is returned before it
    // runs.
    suspend fun readPersistentConfig(): Result<CameraPersistentConfig> = withContext(Dispatchers.IO) {
        withConnectedExecutor { executor -> readPersistentConfigFrom(executor) }
    }

    // The whole object is serialized with the shared gson before connecting, so the JSON written
    // is fixed at call time.
    suspend fun writePersistentConfig(config: CameraPersistentConfig): Result<Unit> = withContext(Dispatchers.IO) {
        val json = gson.toJson(config)
        withConnectedExecutor(CameraRepositoryWritePersistentConfigClosure(json))
    }

    // Passes the two shell commands, in this order, to applyCommands and returns its result.
    suspend fun reloadMajestic(): Result<SshResult> =
        applyCommands(listOf("cli -s .isp.antiFlicker disabled", "killall -HUP majestic"))

    // Defaults to the device's current local time in the system zone; callers may pass any other
    // time.
    suspend fun syncCameraTime(localDateTime: LocalDateTime = LocalDateTime.now(ZoneId.systemDefault())): Result<Unit> =
        syncCameraTimeFrom(localDateTime)

    suspend fun writeWifiTimeout(seconds: Int): Result<Unit> {
        // A negative value throws IllegalArgumentException instead of returning a failed Result;
        // zero is accepted.
        require(seconds >= 0) { "wifi timeout must be >= 0" }
        return withConnectedExecutor(CameraRepositoryWriteWifiTimeoutClosure(seconds))
    }

    suspend fun writeSsid(ssid: String): Result<Unit> {
        // Surrounding whitespace is trimmed before ensureSsidFileContent shapes the text that is
        // written.
        val normalized = ensureSsidFileContent(ssid.trim())
        return withConnectedExecutor(CameraRepositoryWriteSsidClosure(normalized))
    }

    // The overload that takes an executor does the reading; this one only supplies a connected
    // client.
    suspend fun readRemoteFile(path: String): Result<String> {
        return withConnectedExecutor { executor -> readRemoteFile(executor, path) }
    }

    suspend fun uploadFile(path: String, data: ByteArray): Result<Unit> {
        return withConnectedExecutor(CameraRepositoryUploadFileClosure(path, data))
    }

    // Arguments are joined with single spaces and not quoted, so callers must pass them already in
    // shell form; with no arguments the command is just sysupgrade.
    suspend fun runSysupgrade(args: Array<String>): Result<SshResult> {
        return withConnectedExecutor { executor ->
            runCatching {
                val command = buildString {
                    append("sysupgrade")
                    if (args.isNotEmpty()) {
                        append(' ')
                        append(args.joinToString(" "))
                    }
                }
                executor.execute(command)
            }
        }
    }

    suspend fun rebootCamera(): Result<SshResult> {
        return withConnectedExecutor { executor ->
            runCatching { executor.execute("reboot") }
        }
    }

    // True when the recordings root lists an entry named exactly like currentDate in yyyy-MM-dd
    // form. A failing ls becomes a failure that carries stderr, or stdout when stderr is blank.
    suspend fun checkRecordingStatus(currentDate: LocalDate = LocalDate.now()): Result<Boolean> {
        return withConnectedExecutor { executor ->
            runCatching {
                val targetDate = currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
                val result = executor.execute("ls -1 $RECORDINGS_ROOT")
                if (!result.isSuccess) {
                    throw IllegalStateException("Falha ao verificar microSD: ${result.stderr.ifBlank { result.stdout }}")
                }
                result.stdout
                    .lineSequence()
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .any { it == targetDate }
            }
        }
    }

    // Lists one directory: ls -1p marks folders with a trailing slash, which is how directories
    // are told apart from files. Files are kept only with a known video extension, while
    // directories are always kept.
    suspend fun listRecordings(path: String): Result<List<CameraRecordingEntry>> {
        return withConnectedExecutor { executor ->
            runCatching {
                val normalizedPath = normalizeRecordingsPath(path)
                val command = buildString {
                    append("ls -1p ")
                    // Single quoting passes a path with spaces or shell characters to ls as one
                    // argument.
                    append(singleQuote(normalizedPath))
                }
                val result = executor.execute(command)
                if (!result.isSuccess) {
                    throw IllegalStateException("Falha ao listar arquivos em $normalizedPath: ${result.stderr.ifBlank { result.stdout }}")
                }
                // Only a trailing carriage return is removed from each line, so names with leading
                // or inner spaces stay intact.
                result.stdout
                    .lineSequence()
                    .map { it.trimEnd('\r') }
                    .filter { it.isNotEmpty() }
                    .mapNotNull { rawName ->
                        val isDirectory = rawName.endsWith('/')
                        val displayName = if (isDirectory) rawName.dropLast(1) else rawName
                        if (displayName.isEmpty()) return@mapNotNull null
                        if (!isDirectory && !isVideoFile(displayName)) return@mapNotNull null
                        CameraRecordingEntry(
                            name = displayName,
                            fullPath = buildChildPath(normalizedPath, displayName),
                            isDirectory = isDirectory
                        )
                    }
                    .sortedWith(NameIgnoreCaseComparator(DirectoriesFirstComparator()))
                    .toList()
            }
        }
    }

    fun buildRecordingStreamUrl(path: String, includeCredentials: Boolean = true): String {
        val relative = path.removePrefix("/")
        val base = URI(baseUrl)
        val resolved = base.resolve(relative)
        if (!includeCredentials) {
            return resolved.toString()
        }
        val authBuilder = URI(
            resolved.scheme,
            "$DEFAULT_HTTP_USERNAME:$DEFAULT_HTTP_PASSWORD",
            resolved.host,
            resolved.port,
            resolved.path,
            resolved.query,
            resolved.fragment
        )
        return authBuilder.toString()
    }

    // Double-checked creation: the unlocked read avoids the lock once a client exists, and the
    // second read inside the lock keeps two threads from each creating a client.
    private fun ensureExecutor(): SshClient {
        var executor = sshExecutor
        if (executor != null) {
            return executor
        }
        synchronized(executorLock) {
            executor = sshExecutor
            if (executor == null) {
                executor = sshClientFactory.create(host)
                sshExecutor = executor
            }
            return executor!!
        }
    }

    // If the first connect fails, the same client is closed and asked to connect once more, and
    // the retry's error is returned; a generic IllegalStateException is used only when that error
    // is null.
    private suspend fun ensureConnectedExecutor(): Result<SshClient> {
        val executor = ensureExecutor()
        executor.ensureConnected().onSuccess { return Result.success(executor) }
        executor.close()
        val retry = executor.ensureConnected()
        retry.onSuccess { return Result.success(executor) }
        val failure = retry.exceptionOrNull()
        return Result.failure(failure ?: IllegalStateException("Falha ao estabelecer conexão SSH"))
    }

    // A connection failure is returned without calling block; block's own Result is passed through
    // unchanged.
    internal suspend fun <T> withConnectedExecutor(block: suspend (SshClient) -> Result<T>): Result<T> {
        val prepared = ensureConnectedExecutor()
        val executor = prepared.getOrElse { return Result.failure(it) }
        return block(executor)
    }

    // Empty input means the recordings root; runs of slashes collapse and a trailing slash is
    // dropped except for "/". A relative result falls back to the root: "a//b/" becomes "a/b" and
    // yields the root, while "//mnt//x/" becomes "/mnt/x".
    private fun normalizeRecordingsPath(path: String): String {
        val trimmed = path.trim().ifEmpty { RECORDINGS_ROOT }
        val collapsed = trimmed.replace(Regex("/+"), "/")
        val normalized = when {
            collapsed == "/" -> "/"
            else -> collapsed.trimEnd('/')
        }
        return if (normalized.startsWith("/")) normalized else RECORDINGS_ROOT
    }

    // Joins without doubling the slash: parent "/" and "a.mp4" give "/a.mp4", parent "/mnt" gives
    // "/mnt/a.mp4".
    private fun buildChildPath(parent: String, child: String): String {
        val base = if (parent == "/") "/" else parent.trimEnd('/')
        return when {
            base == "/" -> "/$child"
            else -> "$base/$child"
        }
    }

    // A dot at index 0, as in ".mp4", or at the very end means no extension and returns false; the
    // extension is lowercased, so "CLIP.MP4" matches.
    private fun isVideoFile(name: String): Boolean {
        val dotIndex = name.lastIndexOf('.')
        if (dotIndex <= 0 || dotIndex == name.lastIndex) return false
        val extension = name.substring(dotIndex + 1).lowercase(Locale.getDefault())
        return extension in VIDEO_EXTENSIONS
    }

    // Produces a single-quoted word for a POSIX shell; each embedded quote becomes '\'' (close,
    // escaped quote, reopen), so it's turns into 'it'\''s'.
    private fun singleQuote(value: String): String {
        if (value.isEmpty()) return "''"
        val builder = StringBuilder(value.length + 2)
        builder.append('\'')
        value.forEach { ch ->
            if (ch == '\'') {
                builder.append("'\\''")
            } else {
                builder.append(ch)
            }
        }
        builder.append('\'')
        return builder.toString()
    }

    // baseUrl always ends with a slash, so one leading slash is removed from path to avoid a
    // double slash.
    private fun buildUrl(path: String): String = baseUrl + path.removePrefix("/")

    private fun Request.Builder.withCameraAuth(): Request.Builder = header(
        "Authorization",
        Credentials.basic(DEFAULT_HTTP_USERNAME, DEFAULT_HTTP_PASSWORD)
    )

    companion object {
        private const val CONFIG_ENDPOINT = "api/v1/config.json"
        private const val CONFIG_SCHEMA_ENDPOINT = "api/v1/config.schema.json"
        private const val IMAGE_ENDPOINT = "image.jpg"
        private const val WIFI_TIMEOUT_PATH = "/etc/tempo_wifi.conf"
        private const val SSID_PATH = "/etc/ssid.conf"
        internal val TIME_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        private const val DEFAULT_HTTP_USERNAME = "root"
        private const val DEFAULT_HTTP_PASSWORD = "CHANGE_ME"
        private const val RECORDINGS_ROOT = "/mnt/mmcblk0p1"
        // Entries are lowercase to match the lowercased extension from isVideoFile.
        private val VIDEO_EXTENSIONS = setOf(
            "mp4", "mkv", "avi", "mov", "ts", "m4v", "3gp", "flv",
            "wmv", "webm", "mpg", "mpeg", "h264", "h265", "hevc", "mjpeg"
        )

        // A missing scheme becomes http, and any path after the host is dropped from the base URL.
        // If URI rejects the text, a string-based fallback keeps the part before the first slash
        // or question mark, and a non-numeric port there, as in "cam:abc", falls back to 80.
        private fun parseEndpoint(value: String): Triple<String, String, Int> {
            val trimmed = value.trim()
            val withScheme = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                trimmed
            } else {
                "http://$trimmed"
            }
            return try {
                val uri = URI(withScheme)
                val scheme = uri.scheme ?: "http"
                val rawHost = uri.host ?: uri.authority ?: withScheme
                val hostPart = rawHost.substringBefore('@').substringBefore('/')
                val explicitPort = uri.port.takeIf { it in 1..65535 }
                val portSuffix = explicitPort?.let { ":$it" } ?: ""
                val baseUrl = "$scheme://$hostPart$portSuffix/"
                val port = explicitPort ?: if (scheme.lowercase(Locale.ROOT) == "https") 443 else 80
                Triple(baseUrl, hostPart.substringBefore(':'), port)
            } catch (e: Exception) {
                val fallback = trimmed.removePrefix("http://").removePrefix("https://")
                val authority = fallback.substringBefore('/').substringBefore('?')
                val host = if (authority.isNotBlank()) authority else fallback
                val baseUrl = "http://$host/"
                val portSegment = host.substringAfter(':', missingDelimiterValue = "80")
                val port = portSegment.toIntOrNull() ?: 80
                Triple(baseUrl, host.substringBefore(':'), port)
            }
        }

        // Only adds a scheme and a trailing slash; unlike parseEndpoint, it keeps any path.
        private fun normalizeBaseUrl(value: String): String {
            val trimmed = value.trim()
            val withScheme = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                trimmed
            } else {
                "http://$trimmed"
            }
            return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
        }

        // Uses the text without scheme and trailing slash when URI gives no host or throws.
        private fun extractHost(value: String): String {
            return try {
                URI(value).host ?: value.removePrefix("http://").removePrefix("https://").trimEnd('/')
            } catch (_: Exception) {
                value.removePrefix("http://").removePrefix("https://").trimEnd('/')
            }
        }

        // Returns an explicit port in 1..65535, else 443 for https and 80 otherwise, and 80 when
        // the URL does not parse.
        private fun extractPort(value: String): Int {
            return try {
                val uri = URI(value)
                when (uri.port) {
                    in 1..65535 -> uri.port
                    else -> when (uri.scheme?.equals("https", ignoreCase = true) == true) {
                        true -> 443
                        else -> 80
                    }
                }
            } catch (_: Exception) {
                80
            }
        }

        // These timeouts apply only to OkHttp requests; the socket fallback and the ping use their
        // own shorter limits.
        private fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}
