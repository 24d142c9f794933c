// Stand-in for the ThinDownloadManager library (not served here): how long a try may wait for the
// server, and how many times a download that ends in an I/O error is tried again.
package com.thin.downloadmanager

class DefaultRetryPolicy(val timeoutMs: Int = 5000, val maxRetries: Int = 1)
