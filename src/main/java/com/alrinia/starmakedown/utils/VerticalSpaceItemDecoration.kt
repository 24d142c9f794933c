/*
 * Adds a fixed gap, in pixels, under every cell of a RecyclerView.
 */
package com.alrinia.starmakedown.utils

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves height pixels below each cell.
 */
class VerticalSpaceItemDecoration(private val height: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Set for every cell, the last one included, so the list also ends with the gap.
        outRect.bottom = height
    }
}
