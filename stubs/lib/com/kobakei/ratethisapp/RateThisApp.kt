// Stand-in for the RateThisApp library (not served here): counts launches and, after 10 launches
// or 7 days, asks the user for a rating.
package com.kobakei.ratethisapp

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

object RateThisApp {
    /**
     * Both limits are fixed in this stub, whereas RateThisApp itself lets an app set its own
     * limits by passing a Config to init.
     */
    private const val LAUNCHES = 10
    private const val DAYS = 7
    private const val PREFS = "RateThisApp"
    private const val KEY_LAUNCH_TIMES = "launch_times"
    private const val KEY_FIRST_LAUNCH = "first_launch"
    private const val KEY_OPT_OUT = "opt_out"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Counts this launch, and keeps the time of the first. */
    fun onCreate(context: Context) {
        val prefs = prefs(context)
        val editor = prefs.edit().putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1)
        if (!prefs.contains(KEY_FIRST_LAUNCH)) editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
        editor.apply()
    }

    fun showRateDialogIfNeeded(context: Context) {
        val prefs = prefs(context)
        val days = (System.currentTimeMillis() - prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())) / 86400000L
        if (prefs.getBoolean(KEY_OPT_OUT, false) || (prefs.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCHES && days < DAYS)) return
        AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now") { _, _ ->
                    prefs.edit().putBoolean(KEY_OPT_OUT, true).apply()
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
                }
                .setNeutralButton("Later") { _, _ ->
                    // Counts again from now.
                    prefs.edit().putInt(KEY_LAUNCH_TIMES, 0).putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply()
                }
                .setNegativeButton("No, thanks") { _, _ -> prefs.edit().putBoolean(KEY_OPT_OUT, true).apply() }
                .show()
    }
}
