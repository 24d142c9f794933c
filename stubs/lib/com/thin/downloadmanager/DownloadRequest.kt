// Stand-in for the ThinDownloadManager library (not served here): what to fetch, where to save it
// and whom to tell.
package com.thin.downloadmanager

import android.net.Uri

class DownloadRequest(val uri: Uri) {
    var retryPolicy = DefaultRetryPolicy()
        private set
    var destinationURI: Uri? = null
        private set
    var statusListener: DownloadStatusListenerV1? = null
        private set

    fun setRetryPolicy(policy: DefaultRetryPolicy): DownloadRequest = apply { retryPolicy = policy }

    fun setDestinationURI(destination: Uri): DownloadRequest = apply { destinationURI = destination }

    fun setStatusListener(listener: DownloadStatusListenerV1): DownloadRequest = apply { statusListener = listener }
}
