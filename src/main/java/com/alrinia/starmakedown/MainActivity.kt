/*
 * Drives a single screen that takes a shared or pasted link, shows a cover thumbnail for it and
 * downloads the matching video into the app's file directory. Submitting runs after a 300 ms
 * delay. The link is pulled from the text field by getUrlFromString and reduced to an id by
 * getVideoId, and that id feeds both getImageLink for the Glide preview and getVideoLink for
 * DownloadUtil. View fields are looked up once in onCreate and then dereferenced with !!
 * elsewhere, so the other methods assume onCreate has already run. fileTitle ties downloadVideo to
 * the play button and the media scan, and mProgressDialog ties the submit handler to the Glide
 * callbacks and onDestroy.
 */
package com.alrinia.starmakedown

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.kobakei.ratethisapp.RateThisApp
import com.alrinia.starmakedown.utils.AdUtil
import com.alrinia.starmakedown.utils.AppConstants
import com.alrinia.starmakedown.utils.DownloadUtil
import com.alrinia.starmakedown.utils.FileUtil
import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1

import android.graphics.drawable.Drawable

import java.util.ArrayList
import java.util.regex.Pattern

import me.itangqi.waveloadingview.WaveLoadingView

import pub.devrel.easypermissions.EasyPermissions

/**
 * Also serves as the navigation drawer's item listener, registered at the end of onCreate.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    internal var downloadBTN: ImageView? = null
    internal var playBTN: ImageView? = null
    internal var inputUrlET: EditText? = null
    internal var parentLayout: LinearLayout? = null
    /**
     * Only read as an optional prefix of the download file name; a null value becomes an empty
     * prefix through orEmpty().
     */
    private var username: String? = null
    /**
     * Name of the most recently started download. It stays null until downloadVideo runs, and the
     * play button ignores clicks while it is null. Each new download overwrites it, so play and
     * scan always refer to the newest file.
     */
    private var fileTitle: String? = null
    internal lateinit var animFadein: Animation
    /**
     * Set by a first back press and cleared 2000 ms later, so only a second press inside that
     * window exits.
     */
    private var doubleBackToExitPressedOnce = false

    private var circularProgressBar: WaveLoadingView? = null

    var downloadRequest: DownloadRequest? = null
    private var isPaused: Boolean = false


    var mProgressDialog: ProgressDialog? = null


    private var generalFab: FloatingActionButton? = null
    private var videoViewFab: FloatingActionButton? = null
    private var galleryFab: FloatingActionButton? = null
    private var videoViewLayout: LinearLayout? = null
    private var galleryLayout: LinearLayout? = null
    private var videoViewTV: TextView? = null
    private var galleryTV: TextView? = null
    /**
     * Mirrors whether the gallery FAB menu is open. showFABMenu and closeFABMenu set it
     * themselves, so the toggle in generalFab's listener stays in step even when closeFABMenu is
     * called from the submit or gallery handlers.
     */
    private var isFabOpen = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The full-screen ad loaded here is the one later shown with a delay by the FAB, gallery
        // and drawer handlers.
        AdUtil.getInstance().loadBannerAd(this, findViewById(R.id.banner_container))
        AdUtil.getInstance().loadFullScreenAd(this)

        RateThisApp.onCreate(this)
        RateThisApp.showRateDialogIfNeeded(this)

        // Requests storage permission at start-up only if it is missing; the answer comes back
        // through onRequestPermissionsResult.
        askForPermission()

        parentLayout = findViewById(R.id.parentLayout)

        downloadBTN = findViewById(R.id.downloadBTN)
        circularProgressBar = findViewById(R.id.circleProgress)
        // The progress, download and play controls start hidden, and the submit and download
        // callbacks reveal them step by step.
        circularProgressBar!!.visibility = View.GONE
        downloadBTN!!.visibility = View.GONE

        playBTN = findViewById(R.id.playBTN)
        playBTN!!.visibility = View.GONE
        findViewById<TextView>(R.id.blinkTV).visibility = View.VISIBLE



        generalFab = findViewById(R.id.generalFab)
        galleryFab = findViewById(R.id.galleryFab)
        galleryLayout = findViewById(R.id.galleryLayout)
        galleryTV = findViewById(R.id.galleryTV)

        galleryFab!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AdUtil.getInstance().showFullScrnAdWithDelay()
                val intent = Intent(this@MainActivity, GalleryActivity::class.java)
                startActivity(intent)
                closeFABMenu()
            }
        })

        // Plays the file at the directory path plus fileTitle, the same path downloadVideo writes
        // to and scans.
        playBTN!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (fileTitle != null) {
                    val myIntent = Intent(this@MainActivity, VideoPlayerActivity::class.java)
                    myIntent.putExtra("uri", FileUtil.getFileDirectoryPath(this@MainActivity) + "/" + fileTitle)
                    startActivity(myIntent)
                }
            }
        })

        // A following setOnClickListener makes a view clickable again, so the button still
        // responds to taps.
        generalFab!!.isClickable = false
        generalFab!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AdUtil.getInstance().showFullScrnAdWithDelay()
                // Sets the icon and flag before calling the menu helpers, which set the same icon
                // and flag again.
                if (!isFabOpen) {
                    generalFab!!.setImageResource(R.drawable.ic_action_name)

                    isFabOpen = true
                    showFABMenu()
                } else {
                    generalFab!!.setImageResource(R.drawable.ic_action_plus)

                    isFabOpen = false
                    closeFABMenu()
                }
            }
        })

        // blinking text animation
        val animation = AlphaAnimation(0.0f, 1.0f)

        // Alpha goes from 0 to 1 over 1000 ms and then reverses, forever, after a 20 ms start
        // offset.
        animation.duration = 1000

        animation.startOffset = 20
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE

        findViewById<View>(R.id.motivationsTV).startAnimation(animation)



        inputUrlET = findViewById(R.id.inputUrlET)
        // handleSendText writes shared text into this field, so the intent is only read once the
        // field exists.
        if (inputUrlET != null) {
            getDataFromIntent(savedInstanceState)
        }

        inputUrlET!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button shows only while the field holds text. Emptying the field, by
                // typing or by the clear button, hides it and stops its fade animation.
                if (s.toString().length > 0) {
                    val discardBTN = findViewById<ImageView>(R.id.discardBTN)
                    discardBTN!!.visibility = View.VISIBLE
                } else {
                    val discardBTN = findViewById<ImageView>(R.id.discardBTN)
                    discardBTN!!.clearAnimation()
                    discardBTN.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        animFadein = AnimationUtils.loadAnimation(applicationContext,
                R.anim.fade_in)

        val closeBTN = findViewById<ImageView>(R.id.discardBTN)
        // Clearing the text fires onTextChanged with empty text, which hides the button; the lines
        // below hide it directly as well.
        closeBTN!!.setOnClickListener {
            closeBTN.startAnimation(animFadein)
            val text = inputUrlET!!.text
            text.clear()
            val discardBTN = findViewById<ImageView>(R.id.discardBTN)
            discardBTN!!.clearAnimation()
            discardBTN.visibility = View.GONE
        }

        val submitBTN = findViewById<ImageView>(R.id.submitBTN)
        // The work runs 300 ms later on the main thread, after the fade starts. Each tap posts its
        // own delayed run, so rapid taps repeat the whole fetch.
        submitBTN!!.setOnClickListener { submitBTN.startAnimation(animFadein)
            Handler().postDelayed({
                closeFABMenu()
                // Checks run in order: permission, non-empty field, network, then whether the
                // extracted URL contains starmaker. Each failure ends with its own snackbar or a
                // new permission request.
                if (hasStoragePermissions()) {
                    if (inputUrlET!!.text != null && inputUrlET!!.text.length > 0) {
                        // Yields an empty string when the text holds no http, https, ftp or file
                        // URL, and that empty string then fails the contains check below.
                        val finalUrl = getUrlFromString(inputUrlET!!.text.toString())
                        if (AppConstants.checkInternetConnection(this@MainActivity)) {


                            if (finalUrl.contains("starmaker", ignoreCase = true)) {

                                // A new dialog is made per submit and the field points at the
                                // latest one. The Glide callbacks dismiss whichever dialog the
                                // field holds when they run; an earlier one still showing is
                                // dismissed here, as the new load cancels its request.
                                mProgressDialog?.dismiss()
                                mProgressDialog = ProgressDialog(this@MainActivity)
                                mProgressDialog!!.setTitle(resources.getString(R.string.fetching))
                                mProgressDialog!!.setCancelable(false)
                                mProgressDialog!!.setMessage("Loading...")
                                mProgressDialog!!.isIndeterminate = false
                                mProgressDialog!!.show()

                                // Hides the play button left from an earlier download; only a
                                // finished new download shows it again.
                                playBTN!!.visibility = View.INVISIBLE

                                // For example, "...?recording_id=123&share_type=copy" gives "123".
                                // Without either marker, the Kotlin substring calls return the
                                // input unchanged.
                                val videoId = getVideoId(finalUrl)
                                // A new load into the same ImageView replaces the pending one. The
                                // no_preview drawable is shown both while loading and after a
                                // failure.
                                Glide.with(this@MainActivity)
                                        .load(getImageLink(videoId))
                                        .apply(RequestOptions().placeholder(R.drawable.no_preview).error(R.drawable.no_preview))
                                        .listener(object : RequestListener<Drawable> {
                                            // A missing cover still reveals the download button,
                                            // because the video link is built from the id alone.
                                            // Returning false lets Glide show the error drawable.
                                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                                mProgressDialog!!.dismiss()
                                                if (finalUrl.isNotEmpty()) {
                                                    downloadBTN!!.visibility = View.VISIBLE
                                                }
                                                return false
                                            }

                                            // Returning false leaves Glide to set the drawable on
                                            // the target as usual.
                                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                                Log.d("element", " onResourceReady")
                                                mProgressDialog!!.dismiss()
                                                downloadBTN!!.visibility = View.VISIBLE
                                                return false
                                            }
                                        })
                                        .into(findViewById<ImageView>(R.id.thumbnailIMG))

                                findViewById<View>(R.id.thumbnailIMG).visibility = View.VISIBLE

                                // Rebinding on each submit makes the button download the latest
                                // id, which this closure captures.
                                downloadBTN!!.setOnClickListener {
                                    downloadVideo(getVideoLink(videoId))

                                }

                            } else {
                                Snackbar.make(parentLayout!!, "Please enter valid url.", Snackbar.LENGTH_LONG).show()
                            }
                        } else {
                            Snackbar.make(parentLayout!!, resources.getString(R.string.noInternet), Snackbar.LENGTH_LONG).show()
                        }
                    } else {
                        Snackbar.make(parentLayout!!, resources.getString(R.string.stringCheck), Snackbar.LENGTH_LONG).show()
                    }

                } else {
                    askForPermission()
                }
            }, 300)

        }

        // The toggle puts the drawer icon in the toolbar, and syncState matches it to the drawer's
        // current open or closed state.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        // A null tint list keeps the menu icons in their own colours instead of tinting them.
        navigationView.setItemIconTintList(null)
        findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener(this)
    }

    private fun getVideoId(url: String): String
    {
        // Takes the text after the first "recording_id=" and cuts it at the first following
        // "&share_type".
        return url.substringAfter("recording_id=").substringBefore("&share_type")
    }

    private fun getImageLink(videoId: String) : String
    {
        // Only the id part of this address varies between calls.
        return "https://improxy.starmakerstudios.com/tools/im/560/production/uploading/recordings/$videoId/cover_image.png/ts1531455712"
    }

    private fun showFABMenu() {
        isFabOpen = true
        generalFab!!.setImageResource(R.drawable.ic_action_name)

        galleryTV!!.visibility = View.VISIBLE

        // Slides the gallery row up by the standard_55 dimension; closeFABMenu animates it back to
        // 0.
        galleryLayout!!.animate().translationY(-resources.getDimension(R.dimen.standard_55))
    }

    private fun getDataFromIntent(savedInstanceState: Bundle?) {
        // Get intent, action and MIME type
        val action = intent.action
        val type = intent.type

        // Only a fresh start reads the share intent. When the activity is recreated,
        // savedInstanceState is non-null and the intent is not applied again.
        if (savedInstanceState == null)
            if (Intent.ACTION_SEND == action && type != null) {
                if ("text/plain" == type) {
                    handleSendText(intent) // Handle text being sent
                }
            }
    }

    private fun handleSendText(intent: Intent) {
        val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        // Text that lacks starmaker, in any letter case, is ignored and leaves the field
        // unchanged.
        if (sharedText != null && sharedText.contains("starmaker", ignoreCase = true)) {

            if (inputUrlET != null) {
                val text = inputUrlET!!.text
                text?.clear()
            }
            // Replaces any existing text with the whole shared message; the URL is only extracted
            // from it on submit.
            inputUrlET?.setText(sharedText)
        }
    }

    fun closeFABMenu() {
        isFabOpen = false
        generalFab!!.setImageResource(R.drawable.ic_action_plus)

        galleryTV!!.visibility = View.GONE

        galleryLayout!!.animate().translationY(0F)
    }

    fun getUrlFromString(text: String): String {
        // set up pattern for catching URLs starting with "http" or "https" or "ftp" or "file"
        val urlPatternText = "\\b((https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])"
        // and then we set up the compiled pattern
        val urlPattern = Pattern.compile(urlPatternText, Pattern.CASE_INSENSITIVE)
        // from there, we can set up our matcher around the text (our input)
        val matcher = urlPattern.matcher(text)
        var start: Int
        var end: Int
        val urls = ArrayList<String>()
        while (matcher.find()) {
            start = matcher.start(0)
            end = matcher.end(0)
            val url = text.substring(start, end)
            urls.add(url)
        }

        // only the first url found is returned
        for (url in urls) {
            return url
        }
        return ""
    }

    fun getVideoLink(videoId: String): String {
        // Places the id between two constants taken from AppConstants.
        return AppConstants.baseURL + videoId + AppConstants.endURL
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {

            // A second press inside the 2000 ms window ends the activity and the process.
            if (doubleBackToExitPressedOnce) {
                finish()
                System.exit(0)
                super.onBackPressed()
                return
            }

            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Tap twice to exit", Toast.LENGTH_LONG).show()

            // Resets the flag after 2000 ms. Each first press posts a new reset.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)

        }
    }


    fun downloadVideo(link: String) {
        // Shows 1% at once so the user sees progress before the first library callback arrives.
        downloadBTN!!.visibility = View.GONE
        circularProgressBar!!.visibility = View.VISIBLE
        circularProgressBar!!.progressValue = 1
        circularProgressBar!!.centerTitle = "1%"

        if (hasStoragePermissions()) {
            // The name is the username, or an empty prefix when it is null, followed by the
            // current time in milliseconds and .mp4. A null username gives just the millisecond
            // count plus .mp4.
            fileTitle = username.orEmpty() + System.currentTimeMillis() + ".mp4"
            val downloadUtil = DownloadUtil(this)
            downloadUtil.downloadFile(link, fileTitle!!, object : DownloadStatusListenerV1 {
                // The listener reads the fileTitle field when it runs. A newer download started in
                // the meantime therefore changes which path gets scanned.
                override fun onDownloadComplete(downloadRequest: DownloadRequest?) {

                    circularProgressBar!!.visibility = View.GONE
                    playBTN!!.visibility = View.VISIBLE
                    downloadBTN!!.visibility = View.GONE

                    // Scanning registers the new file with the media store so that gallery apps
                    // can list it.
                    scanMedia(FileUtil.getFileDirectoryPath(this@MainActivity) + "/" + fileTitle)
                }

                // Restores the download button so the same link can be retried; the error code and
                // message are not shown.
                override fun onDownloadFailed(downloadRequest: DownloadRequest?, errorCode: Int, errorMessage: String?) {
                    circularProgressBar!!.visibility = View.GONE
                    downloadBTN!!.visibility = View.VISIBLE
                    playBTN!!.visibility = View.GONE
                    Toast.makeText(this@MainActivity, "Downloading failed.",
                            Toast.LENGTH_SHORT).show()
                }

                override fun onProgress(downloadRequest: DownloadRequest?,
                                        totalBytes: Long, downloadedBytes: Long, progress: Int) {

                    // Mirrors the library's progress value in both the wave level and the centre
                    // label, e.g. 42 becomes "42%".
                    circularProgressBar!!.progressValue = progress
                    circularProgressBar!!.centerTitle = progress.toString() + "%"
                    circularProgressBar!!.visibility = View.VISIBLE
                }
            })
        } else {
            // After permission is granted, the user has to tap download again, because nothing
            // here resumes the request.
            askForPermission()
        }
    }

    private fun scanMedia(path: String) {
        // Scans one path with a null MIME type; the completion callback only logs.
        MediaScannerConnection.scanFile(this,
                arrayOf(path), null
        ) { path, uri ->
            Log.i("ExternalStorage", "Scanned $path:")
        }
    }

    override fun onResume() {
        super.onResume()
        // When the user returns, for example from the player, a finished download keeps the
        // download button hidden.
        if (playBTN!!.visibility == View.VISIBLE)
            downloadBTN!!.visibility = View.GONE
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId


        // launchMlyBTN is the only menu item handled here; any other item goes to the default
        // handling.
        if (id == R.id.launchMlyBTN)
        {
            launchStarMaker()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    @SuppressWarnings("StatementWithEmptyBody")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        var intent: Intent

        // Each branch except nav_more_apps falls through to the shared closeDrawer and returns
        // true. nav_more_apps closes the drawer and returns early.
        when (id) {
            R.id.nav_home -> {
                AdUtil.getInstance().showFullScrnAdWithDelay()
                findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawer(GravityCompat.START)

            }
            R.id.nav_more_apps -> {

                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(AppConstants.MoreAppsUrl)
                startActivity(intent)
                findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawer(GravityCompat.START)
                supportActionBar!!.setTitle(title)
                return true
            }
            R.id.nav_myGallery -> {
                AdUtil.getInstance().showFullScrnAdWithDelay()
                startActivity(Intent(this, GalleryActivity::class.java))
                findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawer(GravityCompat.START)

            }
            // Opens the guide without an ad and relies on the shared closeDrawer below.
            R.id.nav_guide -> startActivity(Intent(this, GuideActivity::class.java))

            R.id.nav_rate_us -> {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName))
                // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                try
                {
                    startActivity(intent)
                }
                catch (e: ActivityNotFoundException)
                {
                    // no store app installed, open the store page in a browser
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)))
                }
                findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawer(GravityCompat.START)

            }
            R.id.nav_share -> {
                intent = Intent(Intent.ACTION_SEND)
                val shareBody = "https://play.google.com/store/apps/details?id=" + this.packageName
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                intent.putExtra(Intent.EXTRA_TEXT, "Hey! Download this amazing App \n $shareBody")
                // The chooser makes the user pick the target app each time.
                startActivity(Intent.createChooser(intent, "Share via"))
                findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawer(GravityCompat.START)
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawer(GravityCompat.START)
        return true
    }

    private fun launchStarMaker() {
        val pm = packageManager
        // Looks up the launcher intent of the installed app by package name. A null result means
        // it is not installed or has no launcher, which leads to the snackbar.
        val mIntent = pm.getLaunchIntentForPackage("com.starmakerinteractive.starmaker")

        if (mIntent != null)
            startActivity(mIntent)
        else {
            Snackbar.make(parentLayout!!, resources.getString(R.string.notHaveApp), Snackbar.LENGTH_LONG).show()
        }


    }


    /**
     * This method asks for storage permission
     */
    fun askForPermission() {
        if (!hasStoragePermissions()) {
            // Request code 111 must match the check in onRequestPermissionsResult, or the result
            // is dropped.
            EasyPermissions.requestPermissions(this, "This app needs to save your  pictures in storage.", 111, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * This method checks for storage permission
     */
    fun hasStoragePermissions(): Boolean {
        // Called before each submit and each download, so a permission revoked during the session
        // is noticed at the next action.
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results for other request codes are ignored; 111 is the only code this class sends.
        if (requestCode == 111) EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    public override fun onDestroy() {
        // Ads are torn down before super.onDestroy. The dialog is dismissed afterwards so its
        // window does not outlive the activity if it is destroyed mid-fetch.
        AdUtil.getInstance().destroyAds()
        super.onDestroy()

        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
            mProgressDialog = null
        }
        // Only when the user leaves, not when a rotation recreates the screen.
        if (isFinishing) System.exit(0)
    }
}
