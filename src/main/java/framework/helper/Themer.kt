/*
 * Paints a toolbar and the window's status and navigation bars from a theme config. One
 * ConfigChain loaded with the theme is read under components. The navigation bar entry's
 * background colour goes to the toolbar and status bar, and the tab bar entry's colour goes to the
 * system navigation bar. reset() comes before each lookup after the first. Light-icon flags exist
 * only from Android O for the navigation bar and M for the status bar. Below those levels a light
 * colour would leave white icons hard to read, so the other colour is used if it is dark,
 * otherwise black.
 */
package framework.helper

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Window
import androidx.appcompat.widget.Toolbar
import framework.base.ConfigChain
import framework.base.constant.AppTheme
import framework.base.isLight
import framework.base.setBackgroundColor as setThemedBackgroundColor
import framework.base.setLightNavigationBar
import framework.base.setLightStatusBar
import framework.base.setNavigationBarBackgroundColor
import framework.base.setStatusBarBackgroundColor

fun Context.navigationBar(window:Window, toolbar : Toolbar, theme : String){
    val navigationBarConfigBlock = ConfigChain(this).load(theme)

    val toolbarColor = navigationBarConfigBlock.getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR).getColor(AppTheme.BACKGROUNDCOLOR)

    navigationBarConfigBlock.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.BACKGROUNDCOLOR)

    // Aliased so the theme helper's extension is used instead of View's own member
    toolbar.setThemedBackgroundColor(toolbarColor)

    val navigationBar = navigationBarConfigBlock.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.TABBAR).getColor(AppTheme.BACKGROUNDCOLOR)

    // Example: on API 25 with a white tab bar and a dark blue toolbar, the navigation bar is
    // painted dark blue.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        if (!isLight(navigationBar)) {
            window.setNavigationBarBackgroundColor(navigationBar)
        }
        else if (!isLight(toolbarColor)) {
            window.setNavigationBarBackgroundColor(toolbarColor)
        } else {
            window.setNavigationBarBackgroundColor(Color.BLACK)
        }
    } else {
        window.setNavigationBarBackgroundColor(navigationBar)
    }
    window.setLightNavigationBar(isLight(navigationBar))

    // The status bar follows the same fallback, trying the toolbar colour first and then the tab
    // bar colour.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        if (!isLight(toolbarColor)) {
            window.setStatusBarBackgroundColor(toolbarColor)
        } else if (!isLight(navigationBar)) {
            window.setStatusBarBackgroundColor(navigationBar)
        }  else {
            window.setStatusBarBackgroundColor(Color.BLACK)
        }
    } else {
        window.setStatusBarBackgroundColor(toolbarColor)
    }
    window.setLightStatusBar(isLight(toolbarColor))
}
