/*
 * Runs as a WorkManager job that fetches one adorn's zipped content and extracts it. doWork reads
 * the adorn id from the input data and loads the adorn and its group name from the DAO. It then
 * downloads the archive over HTTP to the content file path, unzips it into the adorn folder,
 * deletes the archive and saves the adorn as downloaded. Any failure asks for a retry until the
 * run attempt count passes 3, and then the job fails.
 */
package com.fenvaro.camera.fa.data

import common.StorageUtils
import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import okhttp3.OkHttpClient
import okhttp3.Request

class AdornDownloadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    /**
     * Walks the entries with a ZipInputStream for their names and order but reads each entry's
     * bytes through ZipFile; both are closed in the finally block.
     */
    private fun unzip(zipFilePath: String, contentFilePath: String) {
        val zipFile = ZipFile(zipFilePath)
        val zis = ZipInputStream(FileInputStream(zipFilePath))
        var zipEntry: ZipEntry?
        try {
        do {
            zipEntry = zis.nextEntry
            if (zipEntry != null) {
                val fileName = zipEntry.name
                // Inside a do-while, continue jumps to the loop condition, so a skipped entry just
                // moves on to the next one, because zipEntry is still non-null.
                if (fileName == null || fileName.startsWith("__MACOSX/")) continue
                val newFile = contentFilePath + File.separator + fileName
                // Skip entries that would end up outside the target folder.
                if (!File(newFile).canonicalPath.startsWith(File(contentFilePath).canonicalPath + File.separator)) continue
                if (!zipEntry.isDirectory) {
                    File(newFile).parentFile?.mkdirs()
                    val infos = FileOutputStream(newFile)
                    try {
                        val inputStream: InputStream = zipFile.getInputStream(zipEntry)
                        try {
                            val bytes = ByteArray(1024)
                            var len: Int
                            while (inputStream.read(bytes).also { len = it } != -1) {
                                infos.write(bytes, 0, len)
                            }
                        } finally {
                            inputStream.close()
                        }
                    } finally {
                        infos.close()
                    }
                } else {
                    val file = File(newFile)
                    if (!file.exists() || !file.isDirectory) {
                        file.mkdirs()
                    }
                }
            }
        } while (zipEntry != null)
        } finally {
            zis.close()
            zipFile.close()
        }
    }

    override fun doWork(): Result {
        // -1 marks a missing id, and with no id there is nothing to download, so the job fails
        // without retrying.
        val id = inputData.getLong("id", -1)
        if (id == -1L) return Result.failure()
        val context = applicationContext
        val dao = context.faCameraDb.adornDao()
        val adorn = dao.getAdornById(id)
        // dirName must be set before any URL or path is built, because each of them embeds it.
        adorn.dirName = dao.getGroupName(adorn.groupId)
        val contentFilePath = adorn.getFolderPath(applicationContext)
        // The archive is written inside the folder it is extracted into, e.g.
        // <root>/adorns/hats/pack.zip extracted into <root>/adorns/hats.
        val comicFilePath = adorn.getContentFilePath(applicationContext)
        val client = OkHttpClient()
        val request: Request = Request.Builder()
            .url(StorageUtils.resolveUrl(adorn.getContentUrl()!!))
            .build()
        // Starts as retry so that any branch that does not reach success asks WorkManager to run
        // the job again.
        var result = Result.retry()
        try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body
                    if (body != null) {
                        val file = File(comicFilePath)
                        if (!file.exists()) {
                            val folder = file.parentFile
                            if (folder != null && !folder.exists()) folder.mkdirs()
                            file.createNewFile()
                        }
                        val inputStream = body.byteStream()
                        val outputStream = FileOutputStream(file)
                        try {
                            val buff = ByteArray(1024)
                            while (true) {
                                val size = inputStream.read(buff)
                                if (size != -1) {
                                    outputStream.write(buff, 0, size)
                                } else break
                            }
                        } finally {
                            outputStream.close()
                        }
                        inputStream.close()
                        // Extraction errors are thrown into the catch below and become a retry.
                        unzip(comicFilePath, contentFilePath)
                        if (file.exists()) {
                            file.delete()
                        }
                        adorn.isDownloaded = true
                        adorn.requestUUID = null
                        adorn.dateModified = System.currentTimeMillis()
                        // insertAdorns stores the downloaded flag, the cleared request id and the
                        // new modification time.
                        dao.insertAdorns(adorn)
                        result = Result.success()
                    } else result = Result.retry()
                } else {
                    result = Result.retry()
                }
            }
        } catch (e: Exception) {
            Log.e("Adorn", "Adorn download [${runAttemptCount}]:${e.message}")
            result = Result.retry()
        }
        // runAttemptCount starts at 0, so runs 0 to 3 may retry, while a fifth run (count 4) that
        // would retry fails instead and saves the adorn with requestUUID cleared.
        if (result is Result.Retry && runAttemptCount > 3) {
            result = Result.failure()
            adorn.requestUUID = null
            dao.insertAdorns(adorn)
        }
        return result
    }
}
