/*
 * Plays the video whose path string arrives in the "uri" extra using a FullscreenVideoLayout.
 * Playback starts 100 ms after creation with the controls hidden. It then pauses in onPause and
 * starts again in onResume.
 */
package com.alrinia.starmakedown

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import com.github.rtoshiro.view.video.FullscreenVideoLayout

import java.io.IOException

class VideoPlayerActivity : AppCompatActivity() {

    private var player: FullscreenVideoLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        player = findViewById(R.id.player)

        // A missing key gives an empty string, but absent extras throw at the !!.
        val extra = intent.extras!!.getString("uri", "")

        player!!.setActivity(this)

        try {
            player!!.setVideoURI(Uri.parse(extra))
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Handler() binds to the looper of the creating thread, here the main thread.
        Handler().postDelayed({
            player!!.start()
            player!!.hideControls()
        }, 100)

    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.start()
    }

}
