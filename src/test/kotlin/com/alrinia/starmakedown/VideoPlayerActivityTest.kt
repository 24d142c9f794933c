/*
 * Checks that VideoPlayerActivity plays the path passed in its uri extra, that pausing the
 * activity stops playback and that resuming starts it again.
 */
package com.alrinia.starmakedown

import android.content.Intent
import android.os.Looper
import com.github.rtoshiro.view.video.FullscreenVideoLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    @Test
    fun playsTheFileAndPausesInOnPause() {
        // The host's part: Robolectric's MediaPlayer is told what the file holds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        // Only a path is needed, since the media info provider answers for any source.
        val intent = Intent().putExtra("uri", "/sdcard/video.mp4")
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        // 200 ms of main-looper time lets the shadow player finish preparing before isPlaying is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val player = controller.get().findViewById<FullscreenVideoLayout>(R.id.player)
        assertTrue(player.isPlaying)
        controller.pause()
        assertFalse(player.isPlaying)
        controller.resume()
        assertTrue(player.isPlaying)
    }
}
