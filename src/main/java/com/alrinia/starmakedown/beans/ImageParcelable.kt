package com.alrinia.starmakedown.beans

/**
 * One saved file: its name and absolute path.
 */
data class ImageParcelable(var name: String, var path: String)
