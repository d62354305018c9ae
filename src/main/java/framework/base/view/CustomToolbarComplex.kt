/*
 * Builds a themed app bar as a vertical LinearLayout: a fixed-height ConstraintLayout row holds a
 * left navigation button, a logo, a title and a hidden right button, and a full-width overlay
 * image sits below that row. All colors and images come from the navigation-bar section of a
 * ConfigChain theme, which is read during construction and partly re-read by refresh. The styled
 * attributes sideMenu and backButton are read before any button is configured, and they decide the
 * left button's icon, visibility and tap behavior. Taps go to the single
 * OnToolbarItemClickListener set by the caller, except in back mode, which finishes the hosting
 * Activity.
 */
package framework.base.view

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat

import framework.base.ConfigChain
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.setBackgroundImage
import framework.base.setNavigationButtonColor
import framework.helper.dpToPx

class CustomToolbarComplex @JvmOverloads constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs)  {

    /**
     * The bar row itself, sized to the theme's actionBarSize or 56 dp when the theme lacks it; the
     * buttons, logo and title are all laid out inside it.
     */
    var constraintLayoutToolbar: ConstraintLayout

    lateinit var imageViewLogo: ImageView
    lateinit var textViewTitle: TextView

    lateinit var imageButtonLeft: ImageView
    lateinit var imageButtonRight: ImageView
    /**
     * Only one listener is held, and setting a new one replaces the old one; while it is null,
     * left taps in side-menu mode and right taps do nothing.
     */
    private var onToolbarItemClickListener: OnToolbarItemClickListener? = null
    /**
     * Comes from the CustomToolbar_sideMenu attribute in init, and the left-button click handler
     * reads it again at each tap to choose between menu and back behavior.
     */
    private var sideMenu = false
    /**
     * Used only in setHomeButton: when both this and sideMenu are false, the left button is made
     * invisible.
     */
    private var backButton = false
    private var slantView = false

    init {

        textViewTitle = TextView(context)

        // The int-valued focusable setter exists only from API 26, so older devices keep their
        // default focusability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusable = View.FOCUSABLE
        }
        isClickable = true
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null))
        // Fallback used when the theme has no actionBarSize; the resolved dimension below
        // overwrites it when the theme has one.
        var toolbarHeight = 56.dpToPx()

        val value = TypedValue()
        // With resolveRefs true the final dimension is returned, and complexToDimensionPixelSize
        // turns it into whole pixels with the current display metrics.
        if (context.theme
                .resolveAttribute(android.R.attr.actionBarSize, value, true)
        ) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(
                value.data,
                resources.displayMetrics
            )
        }

        constraintLayoutToolbar = ConstraintLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight)
        }

        // Added first, so the bar row is on top and the overlay image added later sits beneath it
        // in the vertical stack.
        addView(constraintLayoutToolbar)
        // These flags must be read before setHomeButton runs later in init, because it picks the
        // icon and visibility from them.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar)
        sideMenu = ta.getBoolean(R.styleable.CustomToolbar_sideMenu, false)
        backButton = ta.getBoolean(R.styleable.CustomToolbar_backButton, false)
        slantView = ta.getBoolean(R.styleable.CustomToolbar_slantView, false)

        // Loads the default app theme; each later lookup calls reset() first, so its getMap path
        // starts again from the loaded theme instead of from the map visited before.
        val chain = ConfigChain(context).load(ConfigChain.APPTHEME)

        var color = chain
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.BACKGROUNDCOLOR)
        // The color is applied first, and a configured background image in the next step replaces
        // it, because setting background swaps out the color drawable.
        constraintLayoutToolbar.setBackgroundColor(color)

        var drawable = chain
        .reset()
        .getMap(AppTheme.COMPONENTS)
             .getMap(AppTheme.NAVIGATIONBAR)
            .getDrawable(AppTheme.BACKGROUNDIMAGENAME)
            .mDrawable

        // Without a configured image, the solid color from above stays.
        if (drawable != null) {
            constraintLayoutToolbar.background = drawable
        }

        // This overlay is shown as a strip below the bar row; a null drawable leaves the ImageView
        // empty.
        drawable = chain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getDrawable(AppTheme.OVERLAYUNDERBARIMAGE)
            .mDrawable

        val image = ImageView(context)
        image.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        image.setImageDrawable(drawable)

        color = chain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.OVERLAYUNDERBARTINTCOLOR)

        // A tint of -1 is skipped, so the overlay keeps its own colors; any other value is painted
        // over the image's opaque pixels through SRC_ATOP.
        if (color != -1) {
            image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
        // With adjustViewBounds and WRAP_CONTENT height, the strip's height follows the image's
        // aspect ratio at full width, and FIT_XY stretches the image to fill that box.
        image.adjustViewBounds = true
        image.scaleType = ImageView.ScaleType.FIT_XY
        addView(image)

        imageViewLogo = ImageView(context).apply {
            // The ids 1, 2, 3 and 5 on the children are what the ConstraintSet below refers to, so
            // they must stay distinct within the row.
            id = 3
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            val pad = 16.dpToPx()
            setPadding(pad, pad, pad, pad)
        }
        // The logo is added before the buttons, so the buttons are drawn over it where they
        // overlap.
        constraintLayoutToolbar.addView(imageViewLogo)

        imageButtonLeft = ImageView(context).apply {
            id = 1
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            val pad = 16.dpToPx()
            setPadding(pad, pad, pad, pad)
            isClickable = true
        }

        // The borderless ripple is resolved from the theme once and then set as the foreground of
        // both buttons.
        val attrsArr = intArrayOf(android.R.attr.selectableItemBackgroundBorderless)
        val typedArray = context.obtainStyledAttributes(attrsArr)

        val ripple = typedArray.getDrawable(0)
        typedArray.recycle()

        constraintLayoutToolbar.addView(imageButtonLeft)
        // The choice is made at tap time: in side-menu mode the listener receives SIDE, otherwise
        // the hosting Activity is finished; with a non-Activity context the tap does nothing.
        imageButtonLeft.setOnClickListener {
            if (sideMenu) {
                onToolbarItemClickListener?.onItemClick(SIDE)
            } else {
                if (context is Activity) {
                    context.finish()
                }
            }
        }
        // View.setForeground exists only from API 23, so older devices show no ripple on the
        // buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageButtonLeft.foreground = ripple
        }
        imageButtonRight = ImageView(context).apply {
            id = 2
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            val pad = 16.dpToPx()
            setPadding(pad, pad, pad, pad)
            isClickable = true
            // Starts hidden, and setRightButton only changes its image, so the shown code never
            // makes it visible.
            visibility = GONE
            setOnClickListener {
                onToolbarItemClickListener?.onItemClick(RIGHT)
            }

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageButtonRight.foreground = ripple
        }
        constraintLayoutToolbar.addView(imageButtonRight)

        // Clones the children already added and connects them: the left button to the top, bottom
        // and left edges, the right button to top, bottom and right, and the logo to all four
        // edges.
        ConstraintSet().apply {
            clone(constraintLayoutToolbar)
            connect(
                imageButtonLeft.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            connect(
                imageButtonLeft.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            connect(
                imageButtonLeft.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            )

            connect(
                imageViewLogo.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            connect(
                imageViewLogo.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            connect(
                imageViewLogo.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            )
            connect(
                imageViewLogo.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )

            connect(
                imageButtonRight.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            connect(
                imageButtonRight.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            connect(
                imageButtonRight.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT
            )
        }.applyTo(constraintLayoutToolbar)

        // The logo is applied as the background of imageViewLogo through setBackgroundImage; with
        // no logo configured, that view stays empty.
        drawable = chain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getDrawable(AppTheme.LOGOIMAGENAME)
            .mDrawable

        drawable?.let {
            imageViewLogo.setBackgroundImage(it)
        }

        // Must run after the flags are read and the left button exists, since it uses both.
        setHomeButton(imageButtonLeft)

        // The title is added after the ConstraintSet was applied, so it gets no connections from
        // it; its MATCH_PARENT size fills the row and gravity centers the text.
        textViewTitle.apply {
            id = 5
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )


            val pad = 12.dpToPx()
            setPadding(pad, pad, pad, pad)
            gravity = Gravity.CENTER
        }
        constraintLayoutToolbar.addView(textViewTitle)

        color = chain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.TITLETINTCOLOR)

        // The title color also comes from the default theme, and refresh leaves it unchanged.
        textViewTitle .setTextColor(color)
    }


    fun setOnToolbarItemClickListener(onToolbarItemClickListener: OnToolbarItemClickListener) {
        this.onToolbarItemClickListener = onToolbarItemClickListener
    }


    /**
     * Loads a theme by name, using apptheme when the name is empty and lowercasing it, so
     * refresh("Dark") loads "dark". Only the bar background and the logo are reapplied; the
     * overlay, title color and button tint keep the values set at construction.
     */
    fun refresh(themeParam: String) {
        val theme = if (themeParam.isEmpty()) "apptheme" else themeParam

        val chain = ConfigChain(context).load(theme.toLowerCase())

        val color = chain
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.BACKGROUNDCOLOR)

        constraintLayoutToolbar.setBackgroundColor(color)

        var drawable = chain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getDrawable(AppTheme.BACKGROUNDIMAGENAME)
            .mDrawable

        if (drawable != null) {
            constraintLayoutToolbar.background = drawable
        }

        drawable = chain
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getDrawable(AppTheme.LOGOIMAGENAME)
            .mDrawable

        // A theme without a logo leaves the previous logo in place rather than clearing it.
        if (drawable != null) {
            imageViewLogo.setBackgroundImage(drawable)
        }



    }

    fun setBackgroundColor() {
    }

    /**
     * Picks and tints the left button's icon: the menu icon in side-menu mode, otherwise the home
     * icon for two specific package names and the back arrow for all others. The tint always comes
     * from the default app theme, whatever refresh last loaded.
     */
    fun setHomeButton(view: ImageView) {

        val color = ConfigChain(context).load(ConfigChain.APPTHEME)
            .reset()
            .getMap(AppTheme.COMPONENTS)
            .getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.ITEMSTINTCOLOR)

        var iconRes = 0

        if (sideMenu) {
            iconRes =  R.drawable.ic_menu_black_24dp
        } else {
            iconRes = when (context.packageName) {
                "com.conferenceapp.dbsystel", "com.conferenceapp.dbsystel.debug" -> {
                    R.drawable.ic_home_black_24dp
                }
                else -> {
                    R.drawable.ic_arrow_back_black_24dp
                }
            }
        }

        // Gets the same color and icon even when the button is hidden just below.
        setNavigationButtonColor(context, color, iconRes)


        // INVISIBLE rather than GONE keeps the button's slot in the layout, and the invisible
        // button gets no taps.
        if (!backButton && !sideMenu) {
            view.visibility = View.INVISIBLE
        } else {
            view.setImageResource(iconRes)
            view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP )
        }
    }

    /**
     * Switches from logo to text; the logo stays GONE afterwards, and refresh does not show it
     * again because it only sets images.
     */
    fun setTitle(text: String) {
        imageViewLogo.visibility = View.GONE
        textViewTitle.visibility = View.VISIBLE
        textViewTitle.text = text
    }

    /**
     * A null drawable clears the image, and the button's visibility is not changed.
     */
    fun setRightButton(drawable: Drawable?) {
        imageButtonRight.setImageDrawable(drawable)
    }

    /**
     * Only disabling has an effect: it removes the left button's background, image and click
     * handler. Passing true changes nothing, and the sideMenu flag is not updated.
     */
    fun setSideMenu(enabled: Boolean) {
        if (!enabled) {
            imageButtonLeft.background = null
            imageButtonLeft.setImageResource(0)
            imageButtonLeft.setOnClickListener(null)
        }
    }


    /**
     * Receives one of the companion codes: SIDE from the left button in side-menu mode and RIGHT
     * from the right button.
     */
    interface OnToolbarItemClickListener {
        fun onItemClick(item: Int)
    }

    companion object {
        var BACK = 1
        var SIDE = 2
        var RIGHT = 3
        var AD = 4
    }
}
