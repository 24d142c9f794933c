/*
 * Checks GuideActivity under Robolectric by advancing the main looper's clock. The slides must
 * step every five seconds through six card colours and texts, wrap back to the first, and stop
 * once the activity is destroyed. The menu item must either open the other app or say it is
 * missing, and the up arrow must finish the activity.
 */
package com.alrinia.starmakedown

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.RelativeLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch() = Robolectric.buildActivity(GuideActivity::class.java).setup().get()

    @Test
    fun slidesChangeEveryFiveSecondsThroughAllSixThenAgain() {
        val activity = launch()
        val cards = listOf("#FC5F7A", "#00B9D1", "#6D63C3", "#14C88E", "#FFC132", "#F96F48", "#FC5F7A")
        val texts = listOf(R.string.guideTV1, R.string.guideTV2, R.string.guideTV3, R.string.guideTV4, R.string.guideTV4, R.string.guideTV4, R.string.guideTV1)
        // Index 0 is checked right after launch, and each later index first advances five seconds.
        // The seventh check, which matches the first, shows the cycle wraps after six slides.
        for (i in cards.indices) {
            if (i > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            val card = activity.findViewById<RelativeLayout>(R.id.card).background as ColorDrawable
            assertEquals("slide ${i + 1}", Color.parseColor(cards[i]), card.color)
            assertEquals(app.getString(texts[i]), activity.findViewById<TextView>(R.id.guideTV).text)
        }
    }

    @Test
    fun slidesStopWhenTheGuideIsClosed() {
        // Kept as a controller so the test can run the lifecycle down to destroy while still
        // holding the card view.
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup()
        val card = guide.get().findViewById<RelativeLayout>(R.id.card)
        guide.pause().stop().destroy()
        // Had the five-second step still been queued after destroy, this advance would move the
        // card past the first colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(Color.parseColor("#FC5F7A"), (card.background as ColorDrawable).color)
    }

    @Test
    fun openStarMakerStartsItWhenInstalledElseSaysItIsNot() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.launchMlyBTN)
        assertEquals(app.getString(R.string.notHaveApp), ShadowToast.getTextOfLatestToast())

        // Registering an activity for that package's launcher intent lets the package manager find
        // it. The second click therefore starts it instead of showing the toast.
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.starmakerinteractive.starmaker")
        shadowOf(app.packageManager).addResolveInfoForIntent(main, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.starmakerinteractive.starmaker"; name = "Launcher" }
        })
        shadowOf(activity).clickMenuItem(R.id.launchMlyBTN)
        assertEquals("com.starmakerinteractive.starmaker", shadowOf(activity).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun upArrowFinishes() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
