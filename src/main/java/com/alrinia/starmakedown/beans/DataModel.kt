/*
 * Holds one recording's identifiers, text fields and media locations as mutable properties.
 */
package com.alrinia.starmakedown.beans

data class DataModel(var videoId:String, var username :String, var videoUrl: String, var caption: String, var songName: String, var thumbnailUrl: String, var videoLocation:String)
