package framework.base

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import framework.base.constant.AppTheme
import framework.base.fragment.ImageFragment
import framework.base.pageadapter.FotoDetailsViewPageAdapter

/**
 * Pages through the photos of one item (a tweet, a Facebook post, an Instagram photo or a photo
 * stream): extras "data" (the item as JSON), "type" (an ImageFragment type), "size" (its number of
 * photos) and "position" (the photo to start with).
 */
class FotoViewDetailsActivity : BaseActivity(), FragmentInteractionListener {

    private lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_foto_view_details)
        appThemeChanger(ConfigChain.APPTHEME)

        val data = intent.getStringExtra("data")!!
        val type = intent.getIntExtra("type", ImageFragment.IMAGE)
        val size = intent.getIntExtra("size", 0)

        viewPager = findViewById(R.id.viewPagerFotoDetails)
        viewPager.adapter = FotoDetailsViewPageAdapter(supportFragmentManager, data, type, size)
        viewPager.currentItem = intent.getIntExtra("position", 0)
    }

    /**
     * Vertical swipes on a photo close the viewer with the matching exit animation; horizontal
     * swipes turn to the next or previous photo.
     */
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        when (action) {
            ImageFragment.FINISH_DOWN -> {
                finish()
                overridePendingTransition(R.anim.nothing, R.anim.finish_down)
            }
            ImageFragment.FINISH_UP -> {
                finish()
                overridePendingTransition(R.anim.nothing, R.anim.finish_up)
            }
            ImageFragment.SWIPE_LEFT -> viewPager.currentItem = viewPager.currentItem + 1
            ImageFragment.SWIPE_RIGHT -> viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    override fun appThemeChanger(theme: String) {
        setToolBarColor(ConfigChain(this).load(theme).getMap(AppTheme.COMPONENTS).getMap(AppTheme.NAVIGATIONBAR)
            .getColor(AppTheme.BACKGROUNDCOLOR))
    }
}
