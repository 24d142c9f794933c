/*
 * Runs the whole shared-link flow under Robolectric against the local HTTPS server from
 * StarMakerHosts. The server starts once for the class in its own process. Each test shares a
 * link, submits it and waits for the preview, and the first one also downloads, plays and lists
 * the saved file. Network work finishes on other threads, so waitFor polls the real clock while
 * idling the main looper to run the callbacks those threads post back. One held id and one id the
 * server answers with 404 cover success and failure.
 */
package com.alrinia.starmakedown

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.alrinia.starmakedown.utils.FileUtil
import me.itangqi.waveloadingview.WaveLoadingView
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A shared link's whole way, against the stand-in for StarMaker's media hosts. */
@RunWith(RobolectricTestRunner::class)
class StarMakerLinkTest {
    private val app = RuntimeEnvironment.getApplication()

    companion object {
        // A recording the server holds; its master.mp4 under stubs/media is the byte-for-byte
        // reference for the download.
        private const val ID = "3096224747399231"
        private lateinit var hosts: Process

        @BeforeClass @JvmStatic
        fun startHosts() {
            hosts = StarMakerHosts.start()
        }

        @AfterClass @JvmStatic
        fun stopHosts() = hosts.destroy()
    }

    /**
     * Waits up to 20 s, checking every 20 ms. Each round idles the main looper, since results
     * posted from background threads would otherwise never run.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Shares the link to the app, submits it and waits for the cover; gives the screen. */
    private fun submit(id: String, taps: Int = 1): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val link = "https://m.starmakerstudios.com/d/playrecording?app=sm&recording_id=$id&share_type=copyLink"
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // More than one tap imitates a double tap on submit. The wait ends when the download
        // button shows, which happens whether the cover loaded or not.
        repeat(taps) { activity.findViewById<View>(R.id.submitBTN).performClick() }
        waitFor { activity.findViewById<View>(R.id.downloadBTN).visibility == View.VISIBLE }
        return activity
    }

    /**
     * createdFromResId equals no_preview's id only when the fallback drawable is showing.
     */
    private fun cover(activity: MainActivity) = shadowOf(activity.findViewById<ImageView>(R.id.thumbnailIMG).drawable).createdFromResId

    @Test
    fun aHeldRecordingShowsItsCoverAndDownloadsItsVideo() {
        val activity = submit(ID)
        assertNotEquals(R.drawable.no_preview, cover(activity))

        activity.findViewById<View>(R.id.downloadBTN).performClick()
        waitFor { activity.findViewById<View>(R.id.playBTN).visibility == View.VISIBLE }
        // The progress title must already read 100% by the time the play button appears.
        assertEquals("100%", activity.findViewById<WaveLoadingView>(R.id.circleProgress).centerTitle)
        val saved = File(FileUtil.getFileDirectoryPath(app)).listFiles()!!.single()
        // The saved file must be the only one in the folder and equal the server's file byte for
        // byte.
        assertArrayEquals(File("stubs/media/$ID/master.mp4").readBytes(), saved.readBytes())

        activity.findViewById<View>(R.id.playBTN).performClick()
        assertEquals(saved.path, shadowOf(activity).nextStartedActivity.getStringExtra("uri"))
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        assertEquals(1, gallery.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun aDoubleTapOnSubmitLeavesNoDialogShowing() {
        submit(ID, taps = 2)
        // Any dialog opened by the two submits must have been dismissed by the time the preview is
        // ready.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun anUnknownRecordingShowsNoPreviewAndItsDownloadFails() {
        val activity = submit("404")
        assertEquals(R.drawable.no_preview, cover(activity))

        activity.findViewById<View>(R.id.downloadBTN).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Downloading failed.", ShadowToast.getTextOfLatestToast())
        // After a failed download the button stays visible for a retry, and no partial file may
        // remain.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.downloadBTN).visibility)
        assertTrue(File(FileUtil.getFileDirectoryPath(app)).listFiles()!!.isEmpty())
    }
}
