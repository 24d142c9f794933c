/*
 * Groups fixed URL pieces with a check that reads the system's active network to report whether
 * the device is online.
 */
package com.alrinia.starmakedown.utils

import android.content.Context
import android.net.ConnectivityManager

class AppConstants {

    companion object {
        const val baseURL = "https://static.starmakerstudios.com/production/uploading/recordings/"
        const val endURL = "/master.mp4"
        const val MoreAppsUrl = "https://play.google.com/store/apps/developer?id=Example+Developer"

        /**
         * Returns true only when an active network exists and reports itself both available and
         * connected; with no active network it returns false.
         */
        fun checkInternetConnection(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // The null test comes first, so the && short-circuits before either !! is reached when
            // no network is active.
            return connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isAvailable && connectivityManager.activeNetworkInfo!!.isConnected
        }
    }
}
