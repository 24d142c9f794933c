/*
 * Exercises MainActivity under Robolectric through its views, menu and drawer. Each test launches
 * it, usually with write storage granted and sometimes with a shared-text intent, then clicks
 * views or menu items. It idles or advances the main looper so posted work and animations finish,
 * and reads the outcome from started intents, toasts, snackbars and dialogs. The link checks here
 * stop at the empty-field, host and connectivity checks and never reach the network.
 */
package com.alrinia.starmakedown

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.kobakei.ratethisapp.RateThisApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Granting before the build means onCreate finds the permission and requests nothing, the
     * state most tests need. The default intent is a plain launch.
     */
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Runs the drawer's slide to its end, as the frames drawn on a device would. */
    private fun settle(drawer: DrawerLayout) = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer.computeScroll()
    }

    private fun share(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    private fun submit(activity: MainActivity, text: String): CharSequence? {
        activity.findViewById<EditText>(R.id.inputUrlET).setText(text)
        activity.findViewById<View>(R.id.submitBTN).performClick()
        // 300 ms lets the snackbar appear before its text view is looked up. The result is null
        // when no snackbar was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text
    }

    @Test
    fun launchAsksForStorageOnlyWhenMissing() {
        // Built without launch(), so the permission is missing. The request must name it, the
        // download button stays hidden and the hint text shows. A second activity built through
        // launch() must request nothing.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertEquals(View.GONE, activity.findViewById<View>(R.id.downloadBTN).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.motivationsTV).visibility)
        assertNull(shadowOf(launch()).lastRequestedPermission)
    }

    @Test
    fun sharedStarMakerLinkFillsTheFieldOtherTextDoesNot() {
        // The whole shared text, words and link, must land in the field. Text whose link has
        // another host leaves the field empty.
        val link = "Listen https://m.starmakerstudios.com/d/playrecording?recording_id=1&share_type=copyLink"
        assertEquals(link, launch(share(link)).findViewById<EditText>(R.id.inputUrlET).text.toString())
        assertEquals("", launch(share("https://example.com/x")).findViewById<EditText>(R.id.inputUrlET).text.toString())
    }

    @Test
    fun discardClearsTheFieldAndHidesItself() {
        val activity = launch()
        val discard = activity.findViewById<View>(R.id.discardBTN)
        activity.findViewById<EditText>(R.id.inputUrlET).setText("abc")
        // Setting text alone is enough to make the discard button visible.
        assertEquals(View.VISIBLE, discard.visibility)
        discard.performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.inputUrlET).text.toString())
        assertEquals(View.GONE, discard.visibility)
    }

    @Test
    fun submitChecksTheFieldTheNetworkAndTheLink() {
        // Three failures in checking order: an empty field, a link with the wrong host, and a
        // well-formed link with no network. Each uses a fresh launch so an earlier snackbar cannot
        // be read by mistake.
        assertEquals(app.getString(R.string.stringCheck), submit(launch(), ""))
        assertEquals("Please enter valid url.", submit(launch(), "https://example.com/recording?id=1"))
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is how the activity is made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(app.getString(R.string.noInternet), submit(launch(), "https://m.starmakerstudios.com/?recording_id=1"))
    }

    @Test
    fun rotationRecreatesTheScreenWithItsLink() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.get().findViewById<EditText>(R.id.inputUrlET).setText("https://m.starmakerstudios.com/?recording_id=1")
        // recreate() destroys and rebuilds the activity as a rotation does. The new instance must
        // show the text the old one held.
        screen.recreate()
        assertEquals("https://m.starmakerstudios.com/?recording_id=1", screen.get().findViewById<EditText>(R.id.inputUrlET).text.toString())
    }

    @Test
    fun plusButtonTogglesTheGalleryRowWhoseButtonOpensTheGallery() {
        val activity = launch()
        val galleryTV = activity.findViewById<View>(R.id.galleryTV)
        activity.findViewById<View>(R.id.generalFab).performClick()
        assertEquals(View.VISIBLE, galleryTV.visibility)
        activity.findViewById<View>(R.id.generalFab).performClick()
        assertEquals(View.GONE, galleryTV.visibility)
        activity.findViewById<View>(R.id.galleryFab).performClick()
        assertEquals(GalleryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun drawerItemsDoWhatTheySay() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // Opens the drawer at once, performs the item, lets the slide settle and requires the
        // drawer to be closed again. Returns the next started intent, or null when the item starts
        // nothing, as Home does.
        fun select(id: Int): Intent? {
            drawer.openDrawer(GravityCompat.START, false)
            shadowOf(Looper.getMainLooper()).idle()
            menu.performIdentifierAction(id, 0)
            settle(drawer)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            return shadowOf(activity).nextStartedActivity
        }
        assertNull(select(R.id.nav_home))
        assertEquals(GalleryActivity::class.java.name, select(R.id.nav_myGallery)!!.component!!.className)
        assertEquals(GuideActivity::class.java.name, select(R.id.nav_guide)!!.component!!.className)
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", select(R.id.nav_more_apps)!!.dataString)
        assertEquals("market://details?id=" + app.packageName, select(R.id.nav_rate_us)!!.dataString)
        // Share wraps its SEND intent in a chooser, so the SEND intent is read from EXTRA_INTENT.
        val send = select(R.id.nav_share)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + app.packageName))
    }

    @Test
    fun rateUsOpensTheWebPageWithoutAStoreApp() {
        val activity = launch()
        // With activity checks on, starting an intent that nothing resolves fails. Only the web
        // page is registered, so the store link cannot open and the web address is what gets
        // started.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_rate_us, 0)
        assertEquals(web.dataString, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun openStarMakerSaysWhenItIsNotInstalled() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.launchMlyBTN)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.notHaveApp), activity.findViewById<TextView>(android.support.design.R.id.snackbar_text).text)
    }

    @Test
    fun backClosesTheDrawerElseAsksForASecondTap() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        // The first back press closes the open drawer and must not show the exit toast. Only the
        // second press, with the drawer shut, asks for another tap.
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertNull(ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertEquals("Tap twice to exit", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLaunchThatPassesTheRatingThresholdAsksForARating() {
        // Nine launches stay under the rating prompt's threshold and the tenth crosses it, since
        // every launch() within the test adds to the same count.
        repeat(9) {
            launch()
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
        launch()
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
