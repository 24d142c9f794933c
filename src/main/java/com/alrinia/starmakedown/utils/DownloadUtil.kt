/*
 * Queues file downloads through one lazily created download manager. Each file is saved under the
 * app's file directory with a default retry policy. Progress is reported to the caller's listener.
 * downloadFile ensures the manager exists, builds the request and then adds it to the queue.
 */
package com.alrinia.starmakedown.utils

import android.content.Context
import android.net.Uri

import com.thin.downloadmanager.DefaultRetryPolicy
import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1
import com.thin.downloadmanager.ThinDownloadManager

class DownloadUtil(var context: Context) {
    /**
     * Null until the first download, then reused so every request joins the same queue.
     */
    private var thinDownloadManager: ThinDownloadManager? = null
    private fun createManagerIfNeeded() {
        if (thinDownloadManager == null) thinDownloadManager = ThinDownloadManager()
    }

    fun downloadFile(url: String, title: String, listener: DownloadStatusListenerV1) {
        createManagerIfNeeded()
        thinDownloadManager!!.add(makeDownloadRequest(url, title, listener))
    }

    private fun makeDownloadRequest(url: String, title: String, listener: DownloadStatusListenerV1): DownloadRequest {
        // The destination joins the directory path and the title with a slash, e.g. dir + "/" +
        // "clip.mp4".
        val uri = Uri.parse(FileUtil.getFileDirectoryPath(context) + "/" + title)
        // The listener is attached per request, so each download reports only to the listener
        // passed with it.
        return DownloadRequest(Uri.parse(url)).setRetryPolicy(
                DefaultRetryPolicy()).setDestinationURI(uri).setStatusListener(listener)
    }

}
