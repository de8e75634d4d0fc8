// STAND-IN for Pushover (an outside service, not rebuilt here): a plain replacement that lets the app's code run.
// It answers what PushoverService sends, POST /1/messages.json as a form or as multipart: the token and user must be the
// ones it was made with and a message is required; each accepted message is kept in `messages` for the tests to read.
package com.example.configuradorcameras.stubs

import com.google.gson.Gson
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class PushoverStandIn(private val token: String, private val user: String) : Dispatcher(), AutoCloseable {
    class Message(val title: String?, val message: String, val priority: String?, val attachment: ByteArray?)

    val messages = CopyOnWriteArrayList<Message>()
    private val server = MockWebServer().apply { dispatcher = this@PushoverStandIn; start() }

    fun url(path: String = "/") = server.url(path).toString()

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.method != "POST" || request.path != "/1/messages.json") return MockResponse().setResponseCode(404)
        val fields = mutableMapOf<String, String>()
        var attachment: ByteArray? = null
        val type = request.getHeader("Content-Type").orEmpty()
        if (type.startsWith("multipart/")) {
            val reader = MultipartReader(request.body, type.substringAfter("boundary="))
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"].orEmpty().substringAfter("name=\"").substringBefore('"')
                if (name == "attachment") attachment = part.body.readByteArray() else fields[name] = part.body.readUtf8()
            }
        } else {
            for (pair in request.body.readUtf8().split('&').filter { it.isNotEmpty() }) {
                fields[URLDecoder.decode(pair.substringBefore('='), "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }
        }
        val errors = listOfNotNull(
            "application token is invalid".takeIf { fields["token"] != token },
            "user key is invalid".takeIf { fields["user"] != user },
            "message cannot be blank".takeIf { fields["message"].isNullOrBlank() },
        )
        if (errors.isNotEmpty()) {
            return MockResponse().setResponseCode(400).setBody(Gson().toJson(mapOf("status" to 0, "errors" to errors)))
        }
        messages += Message(fields["title"], fields.getValue("message"), fields["priority"], attachment)
        return MockResponse().setBody("""{"status":1,"request":"${UUID.randomUUID()}"}""")
    }

    override fun close() = server.shutdown()
}
