/*
 * Builds a toolbar on a ConstraintLayout, with its color, background image, logo and icon tint
 * taken from the COMPONENTS → NAVIGATIONBAR map of the APPTHEME configuration. The constructor
 * reads the sideMenu flag from XML attributes first, because both the home button's icon and its
 * tap handling depend on it. It then adds a full-size logo view, a left-aligned home button and a
 * hidden button, and pins them with a ConstraintSet. setHomeButton picks and tints the icon. A tap
 * reports SIDE to the registered listener when sideMenu is set, and otherwise returns to
 * MainActivity.
 */
package framework.base.view

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import framework.base.ConfigChain
import framework.base.MainActivity
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.setBackgroundImage
import framework.base.setNavigationButtonColor
import framework.helper.dpToPx

/**
 * Toolbar themed from the app theme configuration
 */
class CustomToolbar(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    // Toolbar item ids
    companion object {
        /**
         * These values are passed to onItemClick, and the shown code only ever sends SIDE.
         */
        var BACK = 1
        var SIDE = 2
        var AD = 3
    }

    // Listener for toolbar clicks
    private var onToolbarItemClickListener: OnToolbarItemClickListener? = null

    // Showing the side menu button?
    private var sideMenu = false

    // Slant view attribute
    private var slantView = false

    interface OnToolbarItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Order matters here: sideMenu is set before setHomeButton runs at the end, and every child id
     * is assigned before the ConstraintSet addresses the children by id.
     */
    init {

        // Read the custom attributes
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar)

        // Showing the side menu button?
        sideMenu = array.getBoolean(R.styleable.CustomToolbar_sideMenu, false)
        slantView = array.getBoolean(R.styleable.CustomToolbar_slantView, false)

        // Load the app theme config
        val chainConfig: ConfigChain = ConfigChain(context).load(ConfigChain.APPTHEME)

        // Set the backgroundColor
        val bgColor: Int = chainConfig.getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.BACKGROUNDCOLOR)
        // The color goes on first, so a configured background image assigned below replaces it.
        setBackgroundColor(bgColor)

        // Set the backgroundImage
        val bgImage: Drawable? =
            chainConfig
                .reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.NAVIGATIONBAR)
                .getDrawable(AppTheme.BACKGROUNDIMAGENAME).mDrawable

        // Background image present?
        if (bgImage != null) {
            background = bgImage
        }

        // Create the front view that shows the logo
        val ivFront = ImageView(context)
        // The ids 3, 1 and 2 are how the ConstraintSet finds each child, so they must stay
        // distinct.
        ivFront.id = 3
        ivFront.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // This pads the logo by 12 dp on every side within the full-size view.
        val padding = 12.dpToPx()
        ivFront.setPadding(padding, padding, padding, padding)
        addView(ivFront)

        val btnHome = ImageButton(context)
        btnHome.id = 1

        val params = ConstraintLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )

        // With 16 dp margins and both top and bottom pinned to the parent, the button sits
        // vertically centered at the left edge.
        val p = 16.dpToPx()
        params.setMargins(p, p, p, p)

        btnHome.layoutParams = params
        btnHome.isClickable = true
        context.obtainStyledAttributes(
            intArrayOf(android.R.attr.selectableItemBackgroundBorderless)
        )
            .apply {
                getDrawable(0)
                recycle()
            }
        // sideMenu is read at tap time, and with no listener registered a side-menu tap does
        // nothing because of the safe call.
        btnHome.setOnClickListener {
            if (sideMenu) {
                onToolbarItemClickListener?.onItemClick(SIDE)
            } else {
                val i = Intent(context, MainActivity::class.java)
                // If MainActivity is already in the task, the activities above it are finished, so
                // the user lands back on it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(i)
            }
        }
        addView(btnHome)

        val button2 = Button(context)
        button2.text = "Button2"
        button2.id = 2
        // Because it is GONE, this button takes no space, though its constraints pin it to the
        // right edge.
        button2.visibility = View.GONE
        addView(button2)

        val constraintSet = ConstraintSet()
        // clone must follow the addView calls so that the children are part of the set. The logo
        // is added first, so it draws beneath the button while filling the toolbar.
        constraintSet.clone(this)
        constraintSet.connect(btnHome.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(btnHome.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(btnHome.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(ivFront.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(ivFront.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(ivFront.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(ivFront.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(button2.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(button2.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(button2.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.applyTo(this)

        // Set the logo image
        val bgFrontImage =
            chainConfig
                .reset().getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.NAVIGATIONBAR)
                .getDrawable(AppTheme.LOGOIMAGENAME).mDrawable

        // Without a configured logo the front view stays blank but still fills the toolbar.
        if (bgFrontImage != null) {
            ivFront.setBackgroundImage(bgFrontImage)
        }

        setHomeButton(btnHome)
    }

    /**
     * This replaces any earlier listener, since only one is held.
     */
    fun setOnToolbarItemClickListener(onToolbarItemClickListener: OnToolbarItemClickListener) {
        this.onToolbarItemClickListener = onToolbarItemClickListener
    }

    /**
     * Each call loads the theme configuration again and sets the tinted icon as the button's
     * background. For example, with sideMenu false and a package name outside the two listed, the
     * button shows the back arrow.
     */
    fun setHomeButton(view: ImageButton) {
        val config: ConfigChain = ConfigChain(context).load(ConfigChain.APPTHEME)
        val tintColor: Int = config.reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.ITEMSTINTCOLOR)

        val res: Int
        // The side menu takes precedence, so the menu icon is used whatever the package name.
        if (sideMenu) {
            res = R.drawable.ic_menu_black_24dp
        } else {
            res =
                if (context.packageName.equals("com.example.clientapp") || context.packageName.equals(
                        "com.example.clientapp.debug"
                    )
                ) {
                    R.drawable.ic_home_black_24dp
                } else {
                    R.drawable.ic_arrow_back_black_24dp
                }
        }

        // Tint the button drawable with the configured items tint color
        val drawable: Drawable? = context.setNavigationButtonColor(tintColor, res)
        view.background = drawable
    }

    fun setBackgroundColor() {}
}
