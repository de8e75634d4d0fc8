// STAND-IN for the app's update server (an outside host, not rebuilt here): a plain replacement that lets the app's code
// run. It serves the files of a folder over HTTP: GET of a path gives that file, 404 where there is none.
package com.example.configuradorcameras.stubs

import java.io.File
import java.nio.file.Files
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class UpdateServerStandIn(val root: File = Files.createTempDirectory("updates").toFile()) : Dispatcher(), AutoCloseable {
    private val server = MockWebServer().apply { dispatcher = this@UpdateServerStandIn; start() }

    fun url(path: String) = server.url(path).toString()

    fun file(path: String) = File(root, path.removePrefix("/"))

    override fun dispatch(request: RecordedRequest): MockResponse {
        val file = file(request.requestUrl!!.pathSegments.joinToString("/"))
        if (request.method != "GET" || !file.isFile) return MockResponse().setResponseCode(404)
        return MockResponse().setBody(Buffer().write(file.readBytes()))
    }

    override fun close() = server.shutdown()
}
