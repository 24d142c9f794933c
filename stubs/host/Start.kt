// Starts the app the way Android does, with Robolectric in Android's place: the stand-in for
// StarMaker's media hosts first, then MainActivity through its launcher intent or, when a link is
// given (-Dlink=...), through a SEND text/plain intent carrying it, as StarMaker's share sheet does.
// Prints what the screen then shows. Run by the README's start command, not by the tests.
package com.alrinia.starmakedown

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        StarMakerHosts.start()
        val context = RuntimeEnvironment.getApplication()
        val link = System.getProperty("link").orEmpty()
        val intent = if (link.isEmpty()) context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        else Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link).setPackage(context.packageName)
        val target = context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        intent.setClassName(context, target)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(target) as Class<Activity>, intent).setup().get()
        println("Screen of $target, titled \"${activity.title}\":")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view.id != View.NO_ID && view.id > 0x7f000000) {
            val name = view.resources.getResourceEntryName(view.id)
            println("  $name: ${view.javaClass.simpleName}" + ((view as? TextView)?.let { " \"${it.text}\"" } ?: ""))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
