/*
 * Checks a remote JSON manifest for a newer build of this app, downloads the APK through the
 * system DownloadManager and builds an intent that hands the file to the package installer.
 * checkForUpdate fetches the manifest and compares its versionCode with the installed one.
 * enqueueDownload returns a handle that pairs the DownloadManager id with the target file, and
 * awaitDownload polls by that id until the file is ready. Call enqueueDownload before
 * awaitDownload, then pass the returned file to buildInstallIntent. Every download goes to the
 * same file name, so a new enqueue deletes the previous APK.
 */
package com.example.configuradorcameras

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ApkUpdateRepository(
    private val context: Context,
    private val client: OkHttpClient = OkHttpClient(),
    private val gson: Gson = Gson(),
    private val manifestUrl: String = APK_MANIFEST_URL
) {

    /**
     * Runs the blocking OkHttp call on the IO dispatcher. It throws IllegalStateException for a
     * blank URL, a non-success status or a missing body, and it logs JSON syntax errors before
     * rethrowing them.
     */
    suspend fun fetchManifest(): ApkManifest = withContext(Dispatchers.IO) {
        val url = manifestUrl.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("APK_MANIFEST_URL is not defined")
        val request = Request.Builder()
            .url(url)
            .build()

        // use closes the response even when one of the checks below throws.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("Unexpected response ${response.code} when downloading APK manifest.")
            }
            val body = response.body?.string()
                ?: throw IllegalStateException("Empty APK manifest body.")
            try {
                gson.fromJson(body, ApkManifest::class.java)
            } catch (ex: JsonSyntaxException) {
                Log.e(TAG, "Invalid APK manifest JSON: ${ex.message}")
                throw ex
            }
        }
    }

    /**
     * An update is reported only when the manifest code is strictly greater: a manifest code of 13
     * against an installed 12 gives true, while 12 against 12 gives false. If the package lookup
     * fails, the installed code counts as 0.
     */
    suspend fun checkForUpdate(): ApkUpdateStatus = withContext(Dispatchers.Default) {
        val manifest = fetchManifest()
        val installed = currentVersionCode()
        ApkUpdateStatus(
            manifest = manifest,
            isUpdateAvailable = manifest.versionCode > installed
        )
    }

    /**
     * The destination is cleared before the request is enqueued, so the download writes a fresh
     * file. The function returns right after enqueue and does not wait for the download.
     */
    suspend fun enqueueDownload(manifest: ApkManifest): ApkDownloadHandle = withContext(Dispatchers.IO) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(manifest.downloadUrl)
        val destinationFile = prepareDestinationFile()
        val destinationUri = Uri.fromFile(destinationFile)
        val request = DownloadManager.Request(uri).apply {
            setTitle("Baixando atualização (${manifest.versionName})")
            setDescription("TRAFFICCAM - versão ${manifest.versionName}")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationUri(destinationUri)
            setMimeType("application/vnd.android.package-archive")
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            )
        }
        val id = downloadManager.enqueue(request)
        ApkDownloadHandle(id = id, file = destinationFile)
    }

    /**
     * Loops until the download succeeds and a file is resolved, or until the row reports failure
     * or disappears, which makes it throw. Between polls it suspends for pollIntervalMs, so
     * cancelling the coroutine stops the wait.
     */
    suspend fun awaitDownload(
        handle: ApkDownloadHandle,
        pollIntervalMs: Long = 300L,
        onProgress: (DownloadProgress) -> Unit = {}
    ): File = withContext(Dispatchers.IO) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(handle.id)
        var resolvedFile: File? = null
        var lastProgress: DownloadProgress? = null

        while (resolvedFile == null) {
            val cursor = downloadManager.query(query)
            // A null cursor is treated as temporary; the loop waits and queries again.
            if (cursor == null) {
                delay(pollIntervalMs)
                continue
            }

            cursor.use { c ->
                if (c.moveToFirst()) {
                    val statusIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                    val status = c.getInt(statusIndex)
                    when (status) {
                        DownloadManager.STATUS_PENDING -> {
                            // A pending download reports zero bytes against the target file's
                            // current length. The callback fires only when the percent differs
                            // from the last one reported.
                            val progress = DownloadProgress(0L, handle.file.length())
                            if (progress.percent != lastProgress?.percent) {
                                lastProgress = progress
                                onProgress(progress)
                            }
                        }
                        DownloadManager.STATUS_RUNNING,
                        DownloadManager.STATUS_PAUSED -> {
                            val bytesDownloaded = c.getLong(
                                c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                            )
                            val totalBytes = c.getLong(
                                c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                            )
                            val progress = DownloadProgress(bytesDownloaded, totalBytes)
                            // Suppresses repeated callbacks when consecutive polls return the same
                            // row, such as a paused download with unchanged counts.
                            if (progress != lastProgress &&
                                (progress.percent != lastProgress?.percent ||
                                    progress.bytesDownloaded != lastProgress?.bytesDownloaded)
                            ) {
                                lastProgress = progress
                                onProgress(progress)
                            }
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            val file = handle.file
                            resolvedFile = if (file.exists()) {
                                file
                            } else {
                                val localUri = c.getString(
                                    c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
                                ) ?: throw IllegalStateException("Download completed without local URI")
                                val candidate = if (localUri.startsWith("file://")) {
                                    File(Uri.parse(localUri).path!!)
                                } else {
                                    File(localUri)
                                }
                                if (!candidate.exists()) {
                                    throw IllegalStateException("Downloaded APK missing at ${candidate.path}")
                                }
                                candidate
                            }
                        }
                        DownloadManager.STATUS_FAILED -> {
                            val reason = c.getInt(
                                c.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)
                            )
                            throw IllegalStateException("Download failed (reason=$reason)")
                        }
                    }
                } else {
                    // An empty cursor means no row exists for this id any more, for example after
                    // it was removed from DownloadManager.
                    throw IllegalStateException("Download cancelled or removed")
                }
            }

            // Skips the delay once a file is resolved, so success returns without an extra wait.
            if (resolvedFile == null) {
                delay(pollIntervalMs)
            }
        }

        val finalFile = resolvedFile!!
        // A final callback with bytes equal to total lets listeners see completion even if the
        // last poll caught a partial count.
        onProgress(DownloadProgress(finalFile.length(), finalFile.length()))
        finalFile
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException if the file is outside the paths
     * configured for this authority. NEW_TASK allows starting the intent from a non-activity
     * context, and the read grant lets the installer open the content URI.
     */
    fun buildInstallIntent(apkFile: File): Intent {
        val authority = "${context.packageName}.fileprovider"
        val apkUri = FileProvider.getUriForFile(
            context,
            authority,
            apkFile
        )
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * On API 28 and later the long version code is converted to Int; older releases use the
     * deprecated versionCode field.
     */
    private fun currentVersionCode(): Int {
        return try {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode.toInt()
            } else {
                info.versionCode
            }
        } catch (_: PackageManager.NameNotFoundException) {
            0
        }
    }

    /**
     * Uses the app-specific external downloads directory, or internal filesDir when
     * getExternalFilesDir returns null. Any earlier APK at the fixed name is deleted, so each
     * download replaces the last.
     */
    private fun prepareDestinationFile(): File {
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: context.filesDir
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val file = File(directory, APK_FILE_NAME)
        if (file.exists()) {
            file.delete()
        }
        return file
    }

    companion object {
        private const val TAG = "ApkUpdateRepository"
        private const val APK_FILE_NAME = "configurador-app-latest.apk"
        private const val APK_MANIFEST_URL = "https://camera.vendor.example/update/app-manifest.json"
    }
}
