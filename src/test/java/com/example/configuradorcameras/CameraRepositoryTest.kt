package com.example.configuradorcameras

import com.example.configuradorcameras.stubs.CameraStandIn
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class CameraRepositoryTest {
    private val camera = CameraStandIn().start()
    private val repository = CameraRepository("http://${camera.address}/")

    @After
    fun stop() = camera.close()

    @Test
    fun connectsAndReadsSnapshotFromHttpAndEtcFiles() = runBlocking {
        assertTrue(repository.pingCamera().isSuccess)
        val snapshot = repository.collectSnapshot().getOrThrow()
        assertEquals("~FTR-%d.%m.%y-%H:%M:%S~ CAM-07", snapshot.osdTemplate)
        assertEquals(false, snapshot.mirror)
        assertEquals(300, snapshot.wifiTimeoutSeconds)
        // The file holds "SSID=FTR-CAM-07\n", so the snapshot is expected to keep the whole line,
        // prefix included, but not the line break.
        assertEquals("SSID=FTR-CAM-07", snapshot.ssid)
        assertEquals("CAM-07", snapshot.persistentConfig?.osd2)
    }

    @Test
    fun writesSsidWithPrefixIntoTheCameraFile() = runBlocking {
        repository.writeSsid("CAM-09").getOrThrow()
        assertEquals("SSID=FTR-CAM-09", camera.file("/etc/ssid.conf").readText())
    }

    @Test
    fun listsFoldersFirstThenVideosByNameIgnoringCase() = runBlocking {
        val dir = camera.file("${CameraStandIn.RECORDINGS}/2026-01-01").apply { mkdirs() }
        listOf("b.mp4", "A.MKV", "notes.txt").forEach { dir.resolve(it).writeText("x") }
        listOf("Zeta", "alpha").forEach { dir.resolve(it).mkdir() }
        val entries = repository.listRecordings("${CameraStandIn.RECORDINGS}/2026-01-01/").getOrThrow()
        // Folders come first in case-insensitive order (alpha before Zeta), then the videos (A.MKV
        // before b.mp4), and notes.txt is expected to be left out.
        assertEquals(listOf("alpha", "Zeta", "A.MKV", "b.mp4"), entries.map { it.name })
        assertEquals("${CameraStandIn.RECORDINGS}/2026-01-01/alpha", entries[0].fullPath)
        assertTrue(entries[0].isDirectory)
    }

    @Test
    fun recordingStatusIsTrueOnlyForADayWithAFolder() = runBlocking {
        assertTrue(repository.checkRecordingStatus().getOrThrow())
        assertFalse(repository.checkRecordingStatus(LocalDate.of(2000, 1, 1)).getOrThrow())
    }

    @Test
    fun readsConfigOverRawSocketWhenOkHttpRejectsTheReply() = runBlocking {
        ServerSocket(0).use { server ->
            thread {
                // Two connections are answered: one for the OkHttp request, which fails on the
                // non-numeric status "abc", and one for the raw-socket read that the test name
                // describes.
                repeat(2) {
                    server.accept().use { socket ->
                        socket.getInputStream().read(ByteArray(4096))
                        socket.getOutputStream().write("HTTP/1.1 abc\r\n\r\n{\"osd\":{\"template\":\"X\"}}".toByteArray())
                    }
                }
            }
            val raw = CameraRepository("http://127.0.0.1:${server.localPort}/")
            assertEquals("X", raw.fetchConfig().getOrThrow().getAsJsonObject("osd")["template"].asString)
        }
    }
}
