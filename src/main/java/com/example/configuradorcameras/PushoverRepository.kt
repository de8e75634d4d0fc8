/*
 * Sends camera notifications through the Pushover API and by e-mail, and queues them in a local
 * database until they can be delivered. Any image is kept as a JPEG file on disk. sendNotification
 * posts at once, attaching the camera repository's last successful image when one exists. The two
 * store methods build a title and message body and pass them to saveNotificationLocally, which
 * writes the image under filesDir/pushover_images and inserts a Notification row that holds only
 * the file name. The bulk send later reads every row, reloads its image, tries Pushover then
 * e-mail, and deletes the row and file once either channel succeeds. All public work runs on
 * Dispatchers.IO.
 */
package com.example.configuradorcameras

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds the Context for filesDir and the connectivity checks, plus the API service, DAO, camera
 * repository and e-mail sender it coordinates. It keeps no mutable state of its own, so the only
 * thing shared between calls is the stored rows and image files.
 */
class PushoverRepository(
    private val context: Context,
    private val api: PushoverService,
    private val notificationDao: NotificationDao,
    private val cameraRepository: CameraRepository,
    private val emailSender: EmailSender
) {

    /**
     * Sends one Pushover notification right away and returns a Result. The connectivity check
     * comes first, so no image is fetched while offline.
     */
    suspend fun sendNotification(
        token: String,
        user: String,
        title: String,
        message: String,
        priority: Int,
        detailedSettings: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        if (!isInternetAvailable(context)) {
            return@withContext Result.failure(Exception("Sem conexão com a internet para enviar notificação."))
        }
        
        // This call sits outside the try, so an exception from the camera repository reaches the
        // caller instead of becoming a Result.failure.
        val imageBytes = cameraRepository.getLastSuccessfulImage()

        try {
            // With no image the call uses the plain form-field endpoint. A non-success code
            // becomes the failure message, e.g. a 400 gives "Erro 400 ao enviar notificação sem
            // imagem".
            if (imageBytes == null) {
                Log.w("PushoverRepository", "Nenhuma imagem disponível para envio")
                val response = api.sendNotificationWithoutImage(token, user, message, title, priority.toString())
                if (response.isSuccessful) {
                    return@withContext Result.success(Unit)
                } else {
                    val errorMsg = "Erro ${response.code()} ao enviar notificação sem imagem"
                    Log.e("PushoverRepository", errorMsg)
                    return@withContext Result.failure(Exception(errorMsg))
                }
            }

            // The multipart endpoint takes every field as its own text/plain part, and priority
            // goes as its decimal string, e.g. -1 becomes "-1".
            val imagePart = prepareImagePart(imageBytes)
            val tokenBody = token.toRequestBody("text/plain".toMediaTypeOrNull())
            val userBody = user.toRequestBody("text/plain".toMediaTypeOrNull())
            val messageBody = message.toRequestBody("text/plain".toMediaTypeOrNull())
            val titleBody = title.toRequestBody("text/plain".toMediaTypeOrNull())
            val priorityBody = priority.toString().toRequestBody("text/plain".toMediaTypeOrNull())

            val response = api.sendNotificationWithImage(
                tokenBody, userBody, messageBody, titleBody, priorityBody, imagePart
            )
            // This if/else is the last expression of the lambda, so its value is the result.
            // isSuccessful covers HTTP codes 200 to 299.
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                val errorMsg = "Erro ${response.code()} ao enviar notificação com imagem"
                Log.e("PushoverRepository", errorMsg)
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e("PushoverRepository", "Erro ao enviar notificação: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Only queues the configuration result and sends nothing; delivery happens later in the bulk
     * send. The image, raw JSON and location fields are optional and are stored as given, nulls
     * included.
     */
    suspend fun storeCameraConfigurationNotification(
        ip: String,
        osd1: String,
        osd2: String,
        configResultsMessage: String, // A mensagem detalhada do ConfigResult
        cameraImageBytes: ByteArray?, // Imagem da câmera
        rawSettingsJson: String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        azimuth: Float? = null
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val title = "🎯 Status Câmera: $osd2 ($osd1)"
            
            val messageBody = """
                📍 Câmera: $osd2
                🆔 ID: $osd1
                🌐 IP: $ip
                
                --- RESULTADOS DA OPERAÇÃO ---
                $configResultsMessage
            """.trimIndent()

            // This priority is stored with the row and later sent to Pushover unchanged.
            val priorityInt = -1 
            
            // Formatted with the device's default locale at the time of storing, as a display
            // string; in dd/MM/yyyy form it does not sort chronologically as text.
            val timestamp = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault())
                .format(java.util.Date())

            // The credentials come from BuildConfig, so every queued row carries the build's token
            // and user rather than values passed by the caller.
            saveNotificationLocally(
                token = BuildConfig.pushover_token,
                user = BuildConfig.pushover_user,
                title = title,
                message = messageBody, 
                priority = priorityInt,
                imageBytes = cameraImageBytes, 
                timestamp = timestamp,
                cameraIp = ip,
                rawSettingsJson = rawSettingsJson,
                latitude = latitude,
                longitude = longitude,
                azimuth = azimuth
            )
            
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("PushoverRepository", "Erro ao armazenar notificação no banco de dados", e)
            Result.failure(e)
        }
    }

    suspend fun storePhotoRecord(
        ip: String,
        osd1: String,
        osd2: String,
        metadata: PhotoMetadata,
        photoFile: File
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // readBytes runs inside this try, so a missing or unreadable photo file returns
        // Result.failure and no row is inserted.
        try {
            val title = "📷 Nova Foto Capturada: $osd2 ($osd1)"

            // Uses the capture time from the metadata, not the current time, so both the stored
            // timestamp and the message body show when the photo was taken.
            val timestamp = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault())
                .format(java.util.Date(metadata.capturedAtMillis))
            
            val messageBody = """
                📍 Câmera: $osd2
                🆔 ID: $osd1
                🌐 IP: $ip
                --- METADADOS ---
                GPS: ${metadata.latitude}, ${metadata.longitude}
                Data/Hora: $timestamp
                Azimuth: ${metadata.azimuth}
            """.trimIndent()

            // Salva localmente no banco
            saveNotificationLocally(
                token = BuildConfig.pushover_token,
                user = BuildConfig.pushover_user,
                title = title,
                message = messageBody, 
                priority = 0, // Normal priority (not urgent)
                imageBytes = photoFile.readBytes(), 
                timestamp = timestamp,
                cameraIp = ip,
                rawSettingsJson = null,
                latitude = metadata.latitude,
                longitude = metadata.longitude,
                azimuth = metadata.azimuth
            )
            
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("PushoverRepository", "Erro ao armazenar registro de foto", e)
            Result.failure(e)
        }
    }

    /**
     * Writes the image first and then inserts the row, so a stored file name refers to a file
     * already written. If the write throws, no row is inserted and the caller's catch returns
     * failure. With null imageBytes the file name is the empty string, which the bulk send treats
     * as no image.
     */
    private suspend fun saveNotificationLocally(
        token: String,
        user: String,
        title: String,
        message: String,
        priority: Int,
        imageBytes: ByteArray?,
        timestamp: String,
        cameraIp: String? = null,
        rawSettingsJson: String? = null,
        latitude: Double? = null,
        longitude: Double? = null,
        azimuth: Float? = null
    ) {
        // The name is the current epoch millisecond plus .jpg, e.g. a save at 1700000000000 yields
        // 1700000000000.jpg.
        val imageFileName = if (imageBytes != null) "${System.currentTimeMillis()}.jpg" else ""
        
        if (imageBytes != null && imageFileName.isNotEmpty()) {
            val imageFile = File(context.filesDir, "pushover_images/$imageFileName")
            // mkdirs creates pushover_images on first use and does nothing once the directory
            // exists.
            imageFile.parentFile?.mkdirs()
            imageFile.writeBytes(imageBytes)
        }
        
        val notificationToStore = Notification(
            token = token,
            user = user,
            title = title,
            message = message,
            priority = priority,
            imageFileName = imageFileName,
            timestamp = timestamp,
            cameraIp = cameraIp,
            rawSettingsJson = rawSettingsJson,
            latitude = latitude,
            longitude = longitude,
            azimuth = azimuth
        )
        
        // The row holds only the file name, while the bytes stay in filesDir until the bulk send
        // deletes them.
        notificationDao.insert(notificationToStore)
    }

    /**
     * Sends one e-mail immediately without queueing it. When offline it returns failure without
     * calling the sender; otherwise the sender's Result is returned as is.
     */
    suspend fun sendEmailNotification(
        subject: String,
        jsonBody: String,
        formattedBody: String,
        imageBytes: ByteArray?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        if (isInternetAvailable(context)) {
            emailSender.sendEmailWithAttachment(subject, jsonBody, formattedBody, imageBytes)
        } else {
            Result.failure(Exception("Sem conexão com a internet para enviar e-mail."))
        }
    }

    /**
     * Delegates directly to the bulk send and returns its summary or failure.
     */
    suspend fun sendPendingNotifications(): Result<String> {
        return sendAllStoredNotificationsToFratar()
    }
    
    /**
     * Drains the queue. Each stored row is tried on Pushover and then by e-mail, independently,
     * and is removed only when at least one channel succeeded, so rows that fail both stay for the
     * next run. It returns a text summary of the counters.
     */
    suspend fun sendAllStoredNotificationsToFratar(): Result<String> = withContext(Dispatchers.IO) {
        if (!isInternetAvailable(context)) {
            return@withContext Result.failure(Exception("Sem conexão com a internet para enviar notificações."))
        }

        // Counters over all rows. For example, three rows where one succeeds on both channels, one
        // only by e-mail and one on neither give Pushover 1 sent and 2 failed, e-mail 2 sent and 1
        // failed, and 2 of 3 removed.
        var pushoverSent = 0
        var pushoverFailed = 0
        var emailSent = 0
        var emailFailed = 0
        var deletedCount = 0
        
        try {
            val allNotifications = notificationDao.getAll()
            if (allNotifications.isEmpty()) {
                return@withContext Result.success("Nenhuma notificação armazenada para enviar.")
            }

            for (notification in allNotifications) {
                // A row whose file is missing gets null bytes, so it is sent without an image
                // rather than failing.
                val imageFile = if (notification.imageFileName.isNotEmpty())
                    File(context.filesDir, "pushover_images/${notification.imageFileName}") else null
                val imageBytes = if (imageFile != null && imageFile.exists()) imageFile.readBytes() else null

                var isPushoverSuccess = false
                var isEmailSuccess = false

                // --- 1. TENTAR ENVIAR PELO PUSHOVER ---
                try {
                    // Mirrors the two endpoints of sendNotification, but uses the token, user and
                    // priority saved with the row.
                    val response = if (imageBytes != null) {
                        val imagePart = prepareImagePart(imageBytes)
                        val tokenBody = notification.token.toRequestBody("text/plain".toMediaTypeOrNull())
                        val userBody = notification.user.toRequestBody("text/plain".toMediaTypeOrNull())
                        val messageBody = notification.message.toRequestBody("text/plain".toMediaTypeOrNull())
                        val titleBody = notification.title.toRequestBody("text/plain".toMediaTypeOrNull())
                        val priorityBody = notification.priority.toString().toRequestBody("text/plain".toMediaTypeOrNull())
                        api.sendNotificationWithImage(tokenBody, userBody, messageBody, titleBody, priorityBody, imagePart)
                    } else {
                        api.sendNotificationWithoutImage(notification.token, notification.user, notification.message, notification.title, notification.priority.toString())
                    }

                    // Both a non-success response and an exception count as one Pushover failure
                    // for this row, and neither stops the loop.
                    if (response.isSuccessful) {
                        pushoverSent++
                        isPushoverSuccess = true
                    } else {
                        pushoverFailed++
                        Log.e("PushoverRepository", "Falha ao enviar notificação Pushover ID ${notification.id}: ${response.code()} - ${response.message()}")
                    }
                } catch (e: Exception) {
                    pushoverFailed++
                    Log.e("PushoverRepository", "Erro ao enviar notificação Pushover ID ${notification.id}", e)
                }

                // --- 2. TENTAR ENVIAR PELO EMAIL ---
                val emailSubject = "FRATAR - ${notification.title}"
                // The raw settings JSON is used when it is non-blank. Otherwise a small JSON
                // document is built from the row's fields, with N/A when cameraIp is null.
                val emailJsonBody = notification.rawSettingsJson.takeUnless { it.isNullOrBlank() } ?: """
                    {
                        "title": "${notification.title}",
                        "timestamp": "${notification.timestamp}",
                        "details": "Conteúdo completo no corpo do e-mail. Configurações detalhadas não disponíveis em formato JSON.",
                        "cameraIp": "${notification.cameraIp ?: "N/A"}"
                    }
                """.trimIndent()

                // The e-mail body extends the stored message with whichever location fields are
                // non-null, e.g. latitude and azimuth with no longitude add two lines.
                var emailBody = notification.message
                val gpsInfo = mutableListOf<String>()
                notification.latitude?.let { gpsInfo.add("Latitude: $it") }
                notification.longitude?.let { gpsInfo.add("Longitude: $it") }
                // One decimal in the default locale, e.g. 87.25 shows as 87.3° in an English
                // locale.
                notification.azimuth?.let { gpsInfo.add("Bússola: ${String.format("%.1f°", it)}") }

                // When all three fields are null nothing is appended, so the body equals the
                // stored message.
                if (gpsInfo.isNotEmpty()) {
                    emailBody += "\n\nLocalização / Orientação:\n" + gpsInfo.joinToString("\n")
                }

                // A failed Result and a thrown exception each count as one e-mail failure for this
                // row.
                try {
                    val emailResult = emailSender.sendEmailWithAttachment(emailSubject, emailJsonBody, emailBody, imageBytes)
                    if (emailResult.isSuccess) {
                        emailSent++
                        isEmailSuccess = true
                    } else {
                        emailFailed++
                        Log.e("PushoverRepository", "Falha ao enviar notificação por Email ID ${notification.id}: ${emailResult.exceptionOrNull()?.message}")
                    }
                } catch (e: Exception) {
                    emailFailed++
                    Log.e("PushoverRepository", "Erro ao enviar notificação por Email ID ${notification.id}", e)
                }

                // --- 3. EXCLUIR SE PELO MENOS UM FOI BEM SUCEDIDO ---
                if (isPushoverSuccess || isEmailSuccess) {
                    // Deletes the row first and the file second. If deleteById throws, the file is
                    // kept and the row remains, so it will be sent again on the next run. A false
                    // return from imageFile.delete does not stop the count.
                    try {
                        notificationDao.deleteById(notification.id)
                        imageFile?.delete()
                        deletedCount++
                    } catch (e: Exception) {
                        Log.e("PushoverRepository", "Erro ao deletar notificação ID ${notification.id} após envio.", e)
                    }
                }
            }

            // The last line compares the removed rows with all rows read at the start, e.g. "2 de
            // 3".
            val summary = """
                Envios para Fratar:
                Pushover: $pushoverSent enviados, $pushoverFailed falhas.
                E-mail: $emailSent enviados, $emailFailed falhas.
                $deletedCount de ${allNotifications.size} notificações processadas e removidas.
            """.trimIndent()

            return@withContext Result.success(summary)
        } catch (e: Exception) {
            // Reached when reading the rows or an image file throws, since the send and delete
            // steps catch their own errors. Rows already removed stay removed, and the counters
            // gathered so far are discarded.
            Log.e("PushoverRepository", "Erro geral ao enviar notificações para Fratar", e)
            return@withContext Result.failure(Exception("Erro ao enviar notificações para Fratar: ${e.message}", e))
        }
    }

    /**
     * Wraps the whole array as image/jpeg under the form field attachment with the file name
     * image.jpg, whatever the source bytes are.
     */
    private fun prepareImagePart(imageBytes: ByteArray): MultipartBody.Part {
        val requestBody = imageBytes.toRequestBody("image/jpeg".toMediaTypeOrNull(), 0, imageBytes.size)
        return MultipartBody.Part.createFormData("attachment", "image.jpg", requestBody)
    }

    /**
     * Number of rows currently queued, which includes rows that failed both channels on earlier
     * runs.
     */
    suspend fun getStoredNotificationCount(): Int = withContext(Dispatchers.IO) {
        notificationDao.getCount()
    }
}
