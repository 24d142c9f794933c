/*
 * Shows every file in the directory given by FileUtil as a two-column grid, and opens a tapped
 * entry in VideoPlayerActivity by passing its path. The images list is shared state: loadImages
 * fills it, the adapter displays it, and the click handler and context menu index into it by
 * position. A long press stores its position in index, which the Share and Delete menu actions
 * then read. Reading storage needs READ_EXTERNAL_STORAGE. If the permission is granted later,
 * onRequestPermissionsResult reloads the list and attaches a new adapter.
 */
package com.alrinia.starmakedown

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.alrinia.starmakedown.adapters.GalleryAdapter
import com.alrinia.starmakedown.beans.ImageParcelable
import com.alrinia.starmakedown.utils.AdUtil
import com.alrinia.starmakedown.utils.FileUtil
import com.alrinia.starmakedown.utils.VerticalSpaceItemDecoration

import java.io.File

import pub.devrel.easypermissions.EasyPermissions

class GalleryActivity : AppCompatActivity() {

    private var mAdapter: GalleryAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Stays null until loadImages runs, and loadImages runs only while read permission is held, so
     * the first adapter may be built on null.
     */
    private var images: ArrayList<ImageParcelable>? = null
    /**
     * Position of the last long-pressed grid item, written by onLongClick and read by both context
     * menu actions; it starts at 0.
     */
    private var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        AdUtil.getInstance().loadBannerAd(this, findViewById<LinearLayout>(R.id.banner_container))
        AdUtil.getInstance().loadFullScreenAd(this)

        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = this.resources.getString(R.string.nav_myGallery)

        askForPermission()

        // The list is loaded here only when permission is already held; otherwise it is filled
        // after the permission result arrives.
        if (hasStoragePermissions()) {
            loadImages()
        } else
            askForPermission()

        recyclerView = findViewById(R.id.recycler_view)
        // The adapter is given images as it stands at this moment; onRequestPermissionsResult
        // replaces the adapter once the list has been built.
        mAdapter = GalleryAdapter(this, images)
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 2)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
        recyclerView!!.addItemDecoration(
            VerticalSpaceItemDecoration(
                0
            )
        )
        recyclerView!!.addOnItemTouchListener(GalleryAdapter.RecyclerTouchListener(applicationContext, recyclerView, object : GalleryAdapter.ClickListener {
            override fun onClick(view: View, position: Int) {
                try {
                    // The position comes from the touch listener and indexes images directly; a
                    // null list or out-of-range position ends in the catch below.
                    val image: ImageParcelable = images!![position]
                    Log.d("GalleryActivity", "Called")
                    AdUtil.getInstance().showFullScrnAdWithDelay()
                    val intent = Intent(this@GalleryActivity, VideoPlayerActivity::class.java)
                    // Passes the absolute file path under the key "uri", which VideoPlayerActivity
                    // reads and turns into a Uri with Uri.parse.
                    intent.putExtra("uri", image.path)
                    startActivity(intent)
                }catch (e:Exception) {e.printStackTrace()}
            }

            override fun onLongClick(view: View, position: Int) {
                // Remembers the item the context menu acts on
                index = position
            }
        }))

        // Lets the grid show a context menu, whose Share and Delete choices act on the item at
        // index.
        registerForContextMenu(recyclerView)
    }

    /**
     * Replaces images with a new list holding one entry per directory entry, each made of the name
     * and the absolute path, in listFiles order. An empty directory shows a Snackbar and a Toast.
     * If listFiles returns null, as it does for a missing directory, reading size throws, the
     * catch swallows the error and images stays empty.
     */
    private fun loadImages() {
        images = ArrayList()

        val path = FileUtil.getFileDirectoryPath(this)

        val directory = File(path)
        try {
            val length: Int = directory.listFiles().size
            if (length != 0) {
                for (img: File in directory.listFiles()) {
                    images!!.add(ImageParcelable(img.name, img.absolutePath))
                }
            } else {
                Snackbar.make(window.decorView.rootView, "No Videos found", Snackbar.LENGTH_LONG).show()
                Toast.makeText(this, "No Videos found", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks only when permission is missing, using request code 111, which
     * onRequestPermissionsResult matches.
     */
    private fun askForPermission() {
        if (!hasStoragePermissions() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            EasyPermissions.requestPermissions(
                this, "This app needs to save your pictures in storage.", 111,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Before JELLY_BEAN the runtime check is skipped and the permission counts as held.
     */
    private fun hasStoragePermissions(): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        } else true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            111 -> {
                // Forwards the result to EasyPermissions first. If the permission is now held, the
                // list is rebuilt and a fresh adapter is attached, because the existing adapter
                // was built on the earlier list.
                EasyPermissions.onRequestPermissionsResult(
                    requestCode, permissions,
                    grantResults
                )
                if (hasStoragePermissions()) {
                    loadImages()
                    mAdapter = GalleryAdapter(this, images)
                    recyclerView!!.adapter = mAdapter
                }
            }
        }
    }

    /**
     * Picks the action by comparing the menu item's title. Unknown titles return false so that
     * other handlers can process the item; both handled actions return true.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        when {
            item.title === "Share" -> {
                val image: ImageParcelable = images!![index]
                val sendIntent = Intent(Intent.ACTION_SEND)
                val path = image.path

                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
                sendIntent.type = "video/*"
                startActivity(sendIntent)
            }
            item.title === "Delete" -> {
                val image: ImageParcelable = images!![index]
                // The entry is removed from the list before its file is deleted, and
                // notifyDataSetChanged then redraws the whole grid.
                images!!.remove(image)
                val path = image.path
                deleteImage(path)
                mAdapter!!.notifyDataSetChanged()

                // Deleting the last item shows the same empty-state messages that loadImages
                // shows.
                if (images!!.size == 0) {
                    Snackbar.make(window.decorView.rootView, "No Videos found", Snackbar.LENGTH_LONG).show()
                    Toast.makeText(this, "No Videos found", Toast.LENGTH_LONG).show()
                }
            }
            else -> {
                return false
            }
        }
        return true
    }

    private fun deleteImage(path: String) {
        File(path).delete()
    }

    override fun onSupportNavigateUp(): Boolean {
        // destroyAds runs here and runs again from onDestroy once finish completes.
        AdUtil.getInstance().destroyAds()
        finish()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        AdUtil.getInstance().destroyAds()
    }

}
