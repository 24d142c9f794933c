// Stand-in for the EasyPermissions library (not served here for the support library): the calls
// the app makes, handed on to the support library's ContextCompat and ActivityCompat.
package pub.devrel.easypermissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object EasyPermissions {

    /** True when every one of perms is granted. */
    fun hasPermissions(context: Context, vararg perms: String): Boolean {
        return perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /** Asks Android for perms; the answer comes to the activity's onRequestPermissionsResult. */
    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        ActivityCompat.requestPermissions(activity, perms, requestCode)
    }

    /** Hands the answer on to each receiver that takes permission callbacks; the app passes none. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, vararg receivers: Any) {
        for (receiver in receivers) (receiver as? ActivityCompat.OnRequestPermissionsResultCallback)
                ?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
