/*
 * Drives GalleryActivity under Robolectric against real files in the app's storage folder. Two
 * small .mp4 files are written and the activity is built. The tests then check the cell count and
 * that a tap starts VideoPlayerActivity with the file's path. They also check that the long-press
 * menu's Delete and Share act on the pressed file, and how the screen behaves with storage
 * permission first denied or with an empty folder. Paths are taken from listFiles index 1 and
 * compared with cell 1, so the assertions hold only when cells follow listFiles order.
 */
package com.alrinia.starmakedown

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.android.internal.view.menu.MenuBuilder
import com.alrinia.starmakedown.utils.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var folder: File

    @Before
    fun grant() {
        // Granted before each test so the activity can read the folder; the denied-permission test
        // revokes it first. Getting the path also creates the folder, so files can be written into
        // it straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        folder = File(FileUtil.getFileDirectoryPath(app))
    }

    private fun launchWithTwoVideos(): GalleryActivity {
        File(folder, "a.mp4").writeText("a")
        File(folder, "b.mp4").writeText("b")
        // setup() runs create, start and resume. Idling the main looper then runs everything
        // posted during startup, so the list and its laid-out children exist before a test reads
        // them.
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Presses the second cell, for a tap or, held, for a long press. */
    private fun press(recycler: RecyclerView, held: Boolean) {
        // Child 1 is the second laid-out cell. The touch lands at its centre in the RecyclerView's
        // coordinates, which is where findChildViewUnder looks.
        val cell = recycler.getChildAt(1)
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        val time = SystemClock.uptimeMillis()
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // Advancing the paused main looper past the long-press timeout lets the delayed long-press
        // callbacks fire. For a tap, the up event follows at once, well within the timeout.
        if (held) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        // The up event keeps the down event's downTime, so the two form one gesture.
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Long-presses the second cell and picks an entry of the context menu that opens. */
    private fun longPressAndPick(activity: GalleryActivity, entry: String): String {
        // Read before the press, because Delete removes the file and listFiles would then return a
        // different list.
        val path = folder.listFiles()!![1].path
        press(activity.findViewById(R.id.recycler_view), true)
        // The menu the long press opened, as the window holds it.
        val menu = ReflectionHelpers.getField<MenuBuilder>(activity.window, "mContextMenu")
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == entry }, 0)
        return path
    }

    @Test
    fun showsACellPerSavedVideoAndATapPlaysIt() {
        val activity = launchWithTwoVideos()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, recycler.adapter!!.itemCount)
        // Counting laid-out children as well as adapter items shows the cells were actually laid
        // out, which press relies on to find a cell to touch.
        assertEquals(2, recycler.childCount)
        press(recycler, false)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(folder.listFiles()!![1].path, started.getStringExtra("uri"))
    }

    @Test
    fun deleteRemovesTheFileAndItsCell() {
        val activity = launchWithTwoVideos()
        val path = longPressAndPick(activity, "Delete")
        assertFalse(File(path).exists())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun shareSendsTheFile() {
        val activity = launchWithTwoVideos()
        val path = longPressAndPick(activity, "Share")
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("video/*", sent.type)
        assertEquals(Uri.fromFile(File(path)), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun grantingStorageShowsTheVideos() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        File(folder, "a.mp4").writeText("a")
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        // 111 is the request code the activity is expected to use. Answering that request as
        // granted must fill the list without relaunching the activity.
        assertEquals(111, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(111, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun anEmptyFolderSaysNoVideosFound() {
        // This test writes no files, so the activity finds none.
        Robolectric.buildActivity(GalleryActivity::class.java).setup()
        assertEquals("No Videos found", ShadowToast.getTextOfLatestToast())
    }
}
