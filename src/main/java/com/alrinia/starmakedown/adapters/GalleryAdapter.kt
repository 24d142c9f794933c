/*
 * Backs the gallery grid, where each entry in the list of saved files becomes one cell whose image
 * Glide loads from that file's path. Each cell also offers a two-entry context menu.
 * RecyclerTouchListener is added to the RecyclerView separately from the adapter. It feeds every
 * touch to a GestureDetector and passes a tap or a long press to a ClickListener, along with the
 * adapter position of the cell under the finger.
 */
package com.alrinia.starmakedown.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alrinia.starmakedown.R
import com.alrinia.starmakedown.beans.ImageParcelable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.io.File

/**
 * One cell per saved video, showing a frame of it. A long press on a cell opens the context menu
 * whose "Share" and "Delete" entries GalleryActivity handles.
 */
class GalleryAdapter(private val context: Context, private val images: ArrayList<ImageParcelable>?) : RecyclerView.Adapter<GalleryAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.gallery_item, parent, false)
        // GalleryActivity compares the titles with ===, so they must be these literals.
        itemView.setOnCreateContextMenuListener { menu, _, _ ->
            menu.add("Share")
            menu.add("Delete")
        }
        return MyViewHolder(itemView)
    }

    /**
     * Called only for positions below getItemCount, which is 0 when images is null, so the !!
     * never meets a null list. The no_preview drawable shows while loading and also stays when the
     * file is missing or cannot be decoded.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(context)
                .load(File(images!![position].path))
                .apply(RequestOptions().placeholder(R.drawable.no_preview).error(R.drawable.no_preview))
                .into(holder.thumbnail)
    }

    override fun getItemCount(): Int {
        return images?.size ?: 0
    }

    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View, position: Int)
    }

    /**
     * Reports a tap and a long press on a cell with its position.
     */
    class RecyclerTouchListener(context: Context, recyclerView: RecyclerView?, private val clickListener: ClickListener?) : RecyclerView.OnItemTouchListener {

        /**
         * Returning true here makes the detector's onTouchEvent return true for the up event of a
         * tap, which onInterceptTouchEvent turns into onClick. A long press comes from onLongPress
         * once the timeout passes, and it needs no up event.
         */
        private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                val child = recyclerView?.findChildViewUnder(e.x, e.y)
                if (child != null) clickListener?.onLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        })

        /**
         * Returning false means the RecyclerView never takes the gesture, so the cell still
         * receives it and its own long press can open the context menu.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)
            if (child != null && gestureDetector.onTouchEvent(e)) clickListener?.onClick(child, rv.getChildAdapterPosition(child))
            return false
        }

        /**
         * Left empty: RecyclerView routes events here only after an intercept, and this listener
         * never intercepts.
         */
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }
}
