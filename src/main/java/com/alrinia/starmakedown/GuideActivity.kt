/*
 * Runs a guide slideshow that steps through six slides, each with its own image, caption and card
 * background colour, every 5 seconds on the main looper. An ImageSwitcher animates each image
 * change, using ImageViews created by its factory. A self-reposting Runnable keeps its position in
 * the captured counter, and onDestroy clears the handler's queue to stop it. The options menu
 * opens another installed app by its package name, or shows a toast when that app cannot be
 * launched.
 */
package com.alrinia.starmakedown

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import com.alrinia.starmakedown.utils.AdUtil

class GuideActivity : AppCompatActivity() {

    private var guideIV: ImageSwitcher? = null
    private var guideTV: TextView? = null
    /**
     * Bound to the main looper, so each slide change runs on the UI thread; every message this
     * activity posts goes through this handler.
     */
    private val slideHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        AdUtil.getInstance().loadBannerAd(this, findViewById(R.id.banner_container))
        AdUtil.getInstance().loadFullScreenAd(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = this.resources.getString(R.string.guide)

        guideIV = findViewById(R.id.guideIV)
        guideTV = findViewById(R.id.guideTV)

        guideIV!!.setOnClickListener { AdUtil.getInstance().showFullScrnAdWithDelay() }
        // ImageSwitcher asks this factory for its child views before the first setImageResource.
        // Each view uses FIT_XY, which stretches the image to fill the view without keeping its
        // aspect ratio.
        guideIV!!.setFactory(ViewSwitcher.ViewFactory {
            val v = ImageView(applicationContext)
            v.scaleType = ImageView.ScaleType.FIT_XY
            v
        })

        // The incoming image plays flip_in_left and the outgoing one plays flip_in_right on every
        // image change.
        val anim_in = AnimationUtils.loadAnimation(this, R.anim.flip_in_left)
        val anim_out = AnimationUtils.loadAnimation(this, R.anim.flip_in_right)

        guideIV!!.inAnimation = anim_in
        guideIV!!.outAnimation = anim_out

        // Cycles through the guide slides, switching every 5 seconds
        var counter = 1
        // post runs the first slide on the next pass of the main loop, with no delay; only the
        // later slides wait 5000 ms.
        slideHandler.post(object : Runnable {
            override fun run() {
                // counter++ yields the old value, so the first run shows slide 1 and leaves
                // counter at 2 for the next run.
                when (counter++) {
                    1 -> {
                        guideIV!!.setImageResource(R.drawable.guide_img1)
                        guideTV!!.text = resources.getString(R.string.guideTV1)
                        findViewById<RelativeLayout>(R.id.card).setBackgroundColor(Color.parseColor("#FC5F7A"))
                    }
                    2 -> {
                        guideIV!!.setImageResource(R.drawable.guide_img2)
                        guideTV!!.text = resources.getString(R.string.guideTV2)
                        findViewById<RelativeLayout>(R.id.card).setBackgroundColor(Color.parseColor("#00B9D1"))
                    }
                    3 -> {
                        guideIV!!.setImageResource(R.drawable.guide_img3)
                        guideTV!!.text = resources.getString(R.string.guideTV3)
                        findViewById<RelativeLayout>(R.id.card).setBackgroundColor(Color.parseColor("#6D63C3"))
                    }
                    4 -> {
                        guideIV!!.setImageResource(R.drawable.guide_img4)
                        guideTV!!.text = resources.getString(R.string.guideTV4)
                        findViewById<RelativeLayout>(R.id.card).setBackgroundColor(Color.parseColor("#14C88E"))
                    }
                    5 -> {
                        guideIV!!.setImageResource(R.drawable.guide_img5)
                        guideTV!!.text = resources.getString(R.string.guideTV4)
                        findViewById<RelativeLayout>(R.id.card).setBackgroundColor(Color.parseColor("#FFC132"))
                    }
                    6 -> {
                        guideIV!!.setImageResource(R.drawable.guide_img6)
                        guideTV!!.text = resources.getString(R.string.guideTV4)
                        findViewById<RelativeLayout>(R.id.card).setBackgroundColor(Color.parseColor("#F96F48"))
                    }
                }

                // counter has already been bumped by the when. After slide 6 it is 7, which wraps
                // to 0 and is reset to 1, so slides 1 to 6 repeat. For example 1→2, …, 5→6,
                // 6→7→0→1.
                counter %= 7

                if (counter == 0)
                    counter = 1

                slideHandler.postDelayed(this, 5000)
            }
        })
    }

    /**
     * Inflates R.menu.main, which supplies the launchMlyBTN item handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // Only launchMlyBTN is handled here; every other item is passed to the superclass.
            R.id.launchMlyBTN -> {
                launchStarMaker()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun launchStarMaker() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, and that case shows the notHaveApp toast.
        val launchIntent = packageManager.getLaunchIntentForPackage("com.starmakerinteractive.starmaker")

        if (launchIntent != null)
            startActivity(launchIntent)
        else
            Toast.makeText(this,resources.getString(R.string.notHaveApp),Toast.LENGTH_SHORT).show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // finish closes the screen, and the superclass result is returned as the outcome.
        finish()
        return super.onSupportNavigateUp()
    }

    override fun onDestroy() {
        // Stops the slides, which would otherwise repost forever and keep this screen alive.
        slideHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
