/*
 * Finds which permissions listed in the app's permissions string array still need granting. A
 * permission counts as missing only when the app's package requests it, which hasPermission checks
 * against the package info, and checkPermissionGranted reports it as not granted.
 * permissionArrayList collects every such entry, and shouldLoadPermissionFragment stops at the
 * first one.
 */
package framework.helper

import android.content.Context
import android.content.pm.PackageManager
import framework.base.R
import java.util.ArrayList

class PermissionHelper(private val context: Context) {

    /**
     * Recomputed on every read, in array order; empty when every listed permission the package
     * requests is granted.
     */
    val permissionArrayList: ArrayList<String>
        get() {
            val permissions = context.resources.getStringArray(R.array.permissions)
            val missingPermissions : ArrayList<String> = ArrayList()

            for (permission in permissions) {
                if (hasPermission(permission)) {
                    if(!checkPermissionGranted(permission)){

                        missingPermissions.add(permission)
                    }
                }
            }
            return  missingPermissions
        }

    fun shouldLoadPermissionFragment(): Boolean {
        val permissions = context.resources.getStringArray(R.array.permissions)

        for (permission in permissions) {
            // Entries the package does not request are skipped, so they never cause the fragment
            // to load.
            if (hasPermission(permission)) {
                if(!checkPermissionGranted(permission)){
                    return true
                }
            }
        }

        return false
    }



    fun checkPermissionGranted(permission: String): Boolean {
        val result = context.checkCallingOrSelfPermission(permission)

        return result == PackageManager.PERMISSION_GRANTED
    }

    fun hasPermission(permission: String): Boolean {
        try {
            val info = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_PERMISSIONS
            )
            // requestedPermissions is null when the package requests no permissions at all.
            if (info.requestedPermissions != null) {
                for (p: String in info.requestedPermissions) {
                    if (p == permission) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            // Any lookup failure is logged and the permission is treated as not requested.
            e.printStackTrace()
        }
        return false
    }
}
