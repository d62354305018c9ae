/*
 * Publishes one launcher shortcut per tab bar entry, but only when the launcher currently holds no
 * dynamic shortcuts. generate parses the raw app config and tints each tab's drawable with
 * colorPrimary. It passes that drawable to createIcon, which draws it over a shared background.
 * Each shortcut gets an intent to MainActivity carrying the tab's viewType, and all of them
 * collect in shortcutArray before being set in one call.
 */
package framework.base.util

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.graphics.drawable.LayerDrawable
import android.os.Build

import androidx.core.content.res.ResourcesCompat

import framework.base.MainActivity
import framework.base.R
import framework.helper.dpToPx
import framework.helper.model.appconfig.AppConfig

/**
 * Builds the application's dynamic launcher shortcuts from the tab bar configuration.
 */
@TargetApi(Build.VERSION_CODES.O)
class Shortcut(val context: Context) {

    private var shortcutArray = mutableListOf<ShortcutInfo>()

    fun generate() {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)

        // When dynamic shortcuts already exist, the config is not parsed and nothing is added.
        if (shortcutManager.dynamicShortcuts.isEmpty()) {
            val appConfig =
                ObjectParser(context).parse(R.raw.appconfig, AppConfig::class.java)
            val backgroundIcon = ResourcesCompat.getDrawable(context.resources, R.drawable.shortcut, null)

            appConfig.mainViewTabBar.configuration.forEach {
                // Camera tabs get no shortcut
                if(it.iconImage.contains("camera")) return@forEach
                // Drawable resource names cannot contain hyphens, so an icon name like "tab-home"
                // is looked up as "tab_home".
                val iconName = it.iconImage.replace("-", "_")
                val resID = context.resources.getIdentifier(iconName, "drawable", context.packageName)
                // getIdentifier returns 0 when no drawable matches, and the !! then throws for
                // that tab.
                val foregroundIcon = ResourcesCompat.getDrawable(context.resources, resID, null)!!
                // SRC_IN keeps the drawable's alpha shape and replaces its colour with
                // colorPrimary.
                foregroundIcon.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN)
                val icon = createIcon(foregroundIcon, backgroundIcon!!)

                val intent = Intent(context, MainActivity::class.java)
                intent.action = it.viewType

                // iconText serves as both the shortcut ID and its labels, so tabs with equal text
                // share one ID.
                var shortcut = ShortcutInfo.Builder(context, it.iconText)
                    .setShortLabel(it.iconText)
                    .setLongLabel(it.iconText)
                    .setIcon(icon)
                    .setIntent(intent)
                    .build()

                shortcutArray.add(shortcut)
            }

            shortcutManager.dynamicShortcuts = shortcutArray
        }


    }



    fun update() {

    }

    fun delete() {

    }

    // Draws the foreground inset over the background into a bitmap icon
    private fun createIcon(foreground: Drawable, background: Drawable): Icon {
        val layerDrawable = LayerDrawable(arrayOf(background, foreground))
        // Layer 1 is the foreground, inset by dpToPx(16) on each side so the background shows
        // around it.
        layerDrawable.setLayerInset(1, dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        // The bitmap and the layer bounds both use the background's intrinsic size, so the whole
        // composite fills the bitmap.
        val bitmap = Bitmap.createBitmap(
            background.intrinsicWidth,
            background.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        layerDrawable.setBounds(
            0,
            0,
            background.intrinsicWidth,
            background.intrinsicHeight
        )
        layerDrawable.draw(Canvas(bitmap))
        return Icon.createWithBitmap(bitmap)
    }

}
