// Stand-in for the ThinDownloadManager library (not served here): the listener a download reports to.
package com.thin.downloadmanager

interface DownloadStatusListenerV1 {
    fun onDownloadComplete(downloadRequest: DownloadRequest?)

    fun onDownloadFailed(downloadRequest: DownloadRequest?, errorCode: Int, errorMessage: String?)

    fun onProgress(downloadRequest: DownloadRequest?, totalBytes: Long, downloadedBytes: Long, progress: Int)
}
