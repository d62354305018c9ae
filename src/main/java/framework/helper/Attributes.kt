/*
 * Holds mutable styling settings for buttons, borders, text, images, settings items, screens,
 * indicators, thumbnails, profiles and headers, one public field per setting, each with a default.
 * Color fields set to R.color constants hold resource identifiers, not color values, so a reader
 * must resolve them through resources before use.
 */
package framework.helper

import android.graphics.drawable.Drawable
import framework.base.R

class Attributes{
    //Button
    var cornerRadius: Int = 0
    var titleColor: Int = R.color.red
    var activeBackgroundColor: Int = 0
    var activeTintColor: Int = 0
    var disabledBackgroundColor: Int = 0
    var disabledTintColor: Int = 0

    //Border

    var borderColor: Int = 0
    var borderWidth: Int = 0

    //Text
    var textColor: Int = R.color.white

    //Image
    var imageDrawable: Drawable? = null
    var colorize: Boolean = true

    //SettingsItem

    var itemSelected: Int = R.color.red
    var itemSelectedNot: Int = R.color.pink

    //Screen

    var backgroundColor: Int = R.color.black

    //Indicator

    var indicatorColor: Int = R.color.red

    //Thumbnail

    var showRating: Boolean = true

    //Profile

    var profileAccountColor: Int = R.color.red
    var profileNameColor: Int = R.color.red

    //Header

    var highlightColor: Int = R.color.red
    var sectionColor: Int = R.color.red
}
