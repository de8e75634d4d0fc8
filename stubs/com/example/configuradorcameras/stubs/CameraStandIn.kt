// STAND-IN for the OpenIPC camera (a device, not rebuilt here): a plain replacement that lets the app's code run.
// It answers HTTP like majestic (config.json, config.schema.json, image.jpg, the recordings' files, basic auth) and SSH
// (Apache sshd) running the app's shell commands against a folder that stands for the camera's files.
package com.example.configuradorcameras.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider

class CameraStandIn(
    val root: File = Files.createTempDirectory("camera").toFile(),
    private val host: String = "127.0.0.1",
    private val httpPort: Int = 0,
    private val sshPort: Int = 22,
) : AutoCloseable {
    /** Every command the camera ran over SSH, in order. */
    val commands = CopyOnWriteArrayList<String>()
    @Volatile var majestic: JsonObject = JsonParser.parseString(
        """{"image":{"mirror":false,"flip":false},"osd":{"enabled":true,"template":"~FTR-%d.%m.%y-%H:%M:%S~ CAM-07"}}"""
    ).asJsonObject
    private lateinit var http: HttpServer
    private lateinit var ssh: SshServer
    val port: Int get() = http.address.port
    val address: String get() = "$host:$port"

    fun start(): CameraStandIn {
        file("/etc/ssid.conf").apply { parentFile.mkdirs(); if (!exists()) writeText("SSID=FTR-CAM-07\n") }
        file("/etc/tempo_wifi.conf").apply { if (!exists()) writeText("300\n") }
        file("/etc/config.json").apply { if (!exists()) writeText("""{"osd1":"P12","osd2":"CAM-07"}""") }
        file("$RECORDINGS/${LocalDate.now()}/12.mp4").apply { parentFile.mkdirs(); if (!exists()) writeBytes(ByteArray(64)) }
        http = HttpServer.create(InetSocketAddress(host, httpPort), 0).apply {
            createContext("/") { exchange ->
                val authorized = exchange.requestHeaders.getFirst("Authorization") == AUTH
                val body: ByteArray? = if (!authorized) null else
                    when (val path = exchange.requestURI.path) {
                        "/api/v1/config.json" -> majestic.toString().toByteArray()
                        "/api/v1/config.schema.json" -> """{"type":"object","properties":{"image":{},"osd":{}}}""".toByteArray()
                        "/image.jpg" -> picture()
                        else -> file(path).takeIf { it.isFile && path.startsWith(RECORDINGS) }?.readBytes()
                    }
                val status = if (!authorized) 401 else if (body == null) 404 else 200
                exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
                exchange.responseBody.use { out -> body?.let(out::write) }
            }
            start()
        }
        ssh = SshServer.setUpDefaultServer().apply {
            host = this@CameraStandIn.host
            port = sshPort
            keyPairProvider = SimpleGeneratorHostKeyProvider()
            setPasswordAuthenticator { user, password, _ -> user == USER && password == PASSWORD }
            setCommandFactory { _, command -> ShellCommand(command) }
            start()
        }
        return this
    }

    override fun close() {
        ssh.stop(true)
        http.stop(0)
    }

    fun file(path: String) = File(root, path.removePrefix("/"))

    private fun picture(): ByteArray {
        val image = BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            paint = Color(30, 90, 140); fillRect(0, 0, 320, 180)
            color = Color.WHITE; drawString(majestic.getAsJsonObject("osd")["template"].asString, 10, 20)
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** Runs one exec request: commands joined by ';', '&&', '||' or new lines, with shell quoting. */
    private inner class ShellCommand(private val line: String) : Command {
        private lateinit var input: InputStream
        private lateinit var out: OutputStream
        private lateinit var err: OutputStream
        private lateinit var exit: ExitCallback

        override fun setInputStream(stream: InputStream) { input = stream }
        override fun setOutputStream(stream: OutputStream) { out = stream }
        override fun setErrorStream(stream: OutputStream) { err = stream }
        override fun setExitCallback(callback: ExitCallback) { exit = callback }
        override fun destroy(channel: ChannelSession) {}

        override fun start(channel: ChannelSession, env: Environment) {
            Thread {
                var status = 0
                var operator = ";"
                for (part in split(line)) {
                    if (part.size == 1 && part[0] in OPERATORS) { operator = part[0]; continue }
                    if (operator == "&&" && status != 0 || operator == "||" && status == 0) continue
                    commands += part.joinToString(" ")
                    status = runCatching { run(part) }.getOrElse { err.write("${it.message}\n".toByteArray()); 1 }
                }
                out.flush(); err.flush()
                exit.onExit(status)
            }.start()
        }

        private fun run(args: List<String>): Int {
            val name = args.firstOrNull() ?: return 0
            // Unlike a device shell, rm reports success even for a missing file. date, hwclock,
            // killall, sysupgrade, reboot and true are only recorded, so nothing restarts or gets
            // a signal. A > redirect works only after cat.
            when (name) {
                "cat" -> if (args.getOrNull(1) == ">") {
                    file(args[2]).apply { parentFile.mkdirs() }.writeBytes(input.readBytes())
                } else {
                    val target = file(args[1])
                    if (!target.isFile) return fail("cat: can't open '${args[1]}': No such file or directory")
                    out.write(target.readBytes())
                }
                "ls" -> {
                    val dir = file(args.last())
                    if (!dir.isDirectory) return fail("ls: ${args.last()}: No such file or directory")
                    dir.listFiles()!!.sortedBy { it.name }.forEach {
                        // Only the exact argument -1p marks folders with a slash; ls on a device
                        // does so for -p in any grouping of its flags, such as -p -1.
                        out.write((it.name + (if (it.isDirectory && "-1p" in args) "/" else "") + "\n").toByteArray())
                    }
                }
                "rm" -> file(args.last()).delete()
                "cli" -> {
                    val keys = args[2].trim('.').split('.')
                    var node = majestic
                    keys.dropLast(1).forEach { key -> node = node.getAsJsonObject(key) ?: JsonObject().also { node.add(key, it) } }
                    val value = args[3]
                    node.add(keys.last(), value.toBooleanStrictOrNull()?.let(::JsonPrimitive)
                        ?: value.toLongOrNull()?.let(::JsonPrimitive) ?: JsonPrimitive(value))
                }
                "date", "hwclock", "killall", "sysupgrade", "reboot", "true" -> Unit
                else -> return fail("sh: $name: not found")
            }
            return 0
        }

        private fun fail(message: String): Int {
            err.write("$message\n".toByteArray())
            return 1
        }
    }

    companion object {
        const val USER = "root"
        const val PASSWORD = "CHANGE_ME"
        const val RECORDINGS = "/mnt/mmcblk0p1"
        private val AUTH = "Basic " + Base64.getEncoder().encodeToString("$USER:$PASSWORD".toByteArray())
        private val OPERATORS = setOf(";", "&&", "||", "\n")

        /** Splits a shell line into words and operators; quotes group words, '\'' escapes a quote. */
        fun split(line: String): List<List<String>> {
            val parts = mutableListOf<List<String>>()
            var words = mutableListOf<String>()
            val word = StringBuilder()
            var quoted = false
            fun endWord() { if (word.isNotEmpty() || quoted) words.add(word.toString()); word.clear(); quoted = false }
            fun endPart() { endWord(); if (words.isNotEmpty()) parts.add(words); words = mutableListOf() }
            var i = 0
            while (i < line.length) {
                val c = line[i]
                when {
                    // Inside double quotes the text is kept as typed, unlike a POSIX shell, where
                    // $ expands there and a backslash escapes ", $, ` and \.
                    c == '\'' || c == '"' -> { val end = line.indexOf(c, i + 1); word.append(line, i + 1, end); quoted = true; i = end }
                    c == '\\' && i + 1 < line.length -> { word.append(line[i + 1]); i++ }
                    c == ' ' || c == '\t' -> endWord()
                    c == ';' || c == '\n' -> { endPart(); parts.add(listOf(";")) }
                    (c == '&' || c == '|') && line.getOrNull(i + 1) == c -> { endPart(); parts.add(listOf("$c$c")); i++ }
                    c == '>' -> { endWord(); words.add(">") }
                    else -> word.append(c)
                }
                i++
            }
            endPart()
            return parts
        }
    }
}

/** Starts the stand-in: `mvn -q test-compile exec:java [-Dexec.args="HTTP_PORT"]`. */
fun main(args: Array<String>) {
    val camera = CameraStandIn(httpPort = args.firstOrNull()?.toInt() ?: 8080).start()
    println("Câmera (stand-in): HTTP em http://${camera.address}/ , SSH em 127.0.0.1:22 (root), arquivos em ${camera.root}")
    Thread.currentThread().join()
}
