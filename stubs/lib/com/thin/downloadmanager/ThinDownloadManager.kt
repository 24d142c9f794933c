// Stand-in for the ThinDownloadManager library (not served here): downloads each request over
// HTTP(S) on a thread of its own into the file at its destination, and reports to its listener on
// the main thread.
package com.thin.downloadmanager

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ThinDownloadManager {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun add(request: DownloadRequest): Int {
        // This stub starts one new thread for each request, whereas ThinDownloadManager queues
        // requests and runs them on a fixed pool of dispatcher threads.
        Thread { download(request) }.start()
        // In this stub the id is the request's hash code, whereas ThinDownloadManager gives out
        // ids from a running counter.
        return request.hashCode()
    }

    private fun download(request: DownloadRequest) {
        val listener = request.statusListener
        val file = File(request.destinationURI!!.path!!)
        var tries = 0
        while (true) {
            try {
                val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
                connection.connectTimeout = request.retryPolicy.timeoutMs
                connection.readTimeout = request.retryPolicy.timeoutMs
                val status = connection.responseCode
                if (status !in 200..299) {
                    connection.disconnect()
                    mainHandler.post { listener?.onDownloadFailed(request, status, "HTTP $status") }
                    return
                }
                val total = connection.contentLengthLong
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        var lastPercent = -1
                        while (true) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            done += count
                            val downloaded = done
                            val percent = if (total > 0) (downloaded * 100 / total).toInt() else 0
                            if (percent != lastPercent) {
                                lastPercent = percent
                                mainHandler.post { listener?.onProgress(request, total, downloaded, percent) }
                            }
                        }
                    }
                }
                mainHandler.post { listener?.onDownloadComplete(request) }
                return
            } catch (e: IOException) {
                file.delete()
                if (++tries > request.retryPolicy.maxRetries) {
                    mainHandler.post { listener?.onDownloadFailed(request, -1, e.toString()) }
                    return
                }
            }
        }
    }
}
