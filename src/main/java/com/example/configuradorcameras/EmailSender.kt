/*
 * Builds and sends one SMTP email per call, with a UTF-8 text body, a JSON attachment and an
 * optional JPEG, logging in with the constructor's credentials. Any exception is caught by
 * runCatching and returned as a failed Result rather than thrown.
 */
package com.example.configuradorcameras

import java.util.Properties
import javax.activation.DataHandler
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.util.ByteArrayDataSource

/** Envia os registros por e-mail (SMTP): corpo formatado, JSON das configurações e a imagem em anexo. */
class EmailSender(
    private val smtpHost: String = BuildConfig.EMAIL_SMTP_HOST,
    private val smtpPort: Int = BuildConfig.EMAIL_SMTP_PORT,
    private val username: String = BuildConfig.EMAIL_USERNAME,
    private val password: String = BuildConfig.EMAIL_PASSWORD,
    private val recipient: String = BuildConfig.EMAIL_RECIPIENT,
) {
    /**
     * Succeeds only once Transport.send returns, so address parsing, connection and authentication
     * errors all come back as Result.failure.
     */
    fun sendEmailWithAttachment(
        subject: String,
        jsonBody: String,
        formattedBody: String,
        imageBytes: ByteArray?,
    ): Result<Unit> = runCatching {
        val properties = Properties().apply {
            put("mail.smtp.host", smtpHost)
            put("mail.smtp.port", smtpPort.toString())
            put("mail.smtp.auth", "true")
            // With STARTTLS enabled, the connection is upgraded to TLS before login when the
            // server offers it.
            put("mail.smtp.starttls.enable", "true")
            // Both timeouts are in milliseconds, so a stalled server fails the call after 15
            // seconds instead of blocking.
            put("mail.smtp.connectiontimeout", "15000")
            put("mail.smtp.timeout", "15000")
        }
        val session = Session.getInstance(properties, object : javax.mail.Authenticator() {
            override fun getPasswordAuthentication() = PasswordAuthentication(username, password)
        })
        val content = MimeMultipart().apply {
            addBodyPart(MimeBodyPart().apply { setText(formattedBody, "UTF-8") })
            addBodyPart(attachment(jsonBody.toByteArray(Charsets.UTF_8), "application/json", "configuracoes.json"))
            // A null image adds no part, leaving only the body and the JSON.
            imageBytes?.let { addBodyPart(attachment(it, "image/jpeg", "imagem.jpg")) }
        }
        val message = MimeMessage(session).apply {
            // The login username doubles as the From address.
            setFrom(InternetAddress(username))
            // parse accepts a comma-separated list, so recipient may name several addresses.
            setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient))
            setSubject(subject, "UTF-8")
            setContent(content)
        }
        Transport.send(message)
    }

    private fun attachment(bytes: ByteArray, type: String, fileName: String) = MimeBodyPart().apply {
        dataHandler = DataHandler(ByteArrayDataSource(bytes, type))
        this.fileName = fileName
    }
}
