package com.alrinia.starmakedown.utils

import android.content.Context
import android.os.Environment

import com.alrinia.starmakedown.R

import java.io.File

class FileUtil {

    companion object {
        /**
         * The app's folder on shared external storage, named after the app and created when it is
         * missing. Downloads are saved here and the gallery lists it.
         */
        fun getFileDirectoryPath(context: Context): String {
            val directory = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name))
            if (!directory.exists()) directory.mkdirs()
            return directory.absolutePath
        }
    }
}
