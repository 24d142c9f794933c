// Stand-in for the app's ad helper: ad services are not rebuilt here, so it shows no ad and leaves
// the banner container empty, letting every screen run as it would with no ad to show.
package com.alrinia.starmakedown.utils

import android.app.Activity
import android.view.ViewGroup

class AdUtil {

    fun loadBannerAd(activity: Activity, container: ViewGroup?) {
    }

    fun loadFullScreenAd(activity: Activity) {
    }

    fun showFullScrnAdWithDelay() {
    }

    fun destroyAds() {
    }

    companion object {
        private val instance = AdUtil()

        fun getInstance(): AdUtil = instance
    }
}
