/*
 * Shows one zoomable image described by a JSON payload in the fragment arguments, where the "type"
 * int picks the model class to parse and the field that holds the image location. onViewCreated
 * first reduces that payload to a single string, then either decodes a file from the app-private
 * "images_full" directory or resolves placeholders and loads a remote URL through
 * GlideImageLoader. For Instagram and image-detail payloads it also fills a caption card, and for
 * image-detail a rating bar and date. Gestures on the image go to the host activity, which must
 * implement FragmentInteractionListener, as the action codes in the companion object. Build it
 * with newInstance and a bundle holding "type" and "data".
 */
package framework.base.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil

import androidx.fragment.app.Fragment

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.twitter.sdk.android.core.models.MediaEntity

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.GlideImageLoader
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.FacebookModel
import framework.base.rest.InstagramModel
import framework.base.rest.Model
import framework.helper.convertToReadableTime
import framework.helper.OnSwipeTouchListener
import framework.helper.setViewGone
import framework.helper.toggleVisibility

import kotlinx.android.synthetic.main.fragment_image.*

import java.io.File

class ImageFragment: Fragment(), View.OnClickListener {
    private var mListener: FragmentInteractionListener? = null
    private lateinit var mAppConfig: ConfigChain
    /**
     * Assigned only when type is INSTAGRAM; every later read sits behind the same type check, so
     * other types never touch the uninitialized property.
     */
    private lateinit var mItemInstagram: InstagramModel.MediaEdge
    /**
     * Assigned only for IMAGEDETAIL and read only under that type.
     */
    private lateinit var mItemImageDetail: Model.ServerStreamMedia

    override fun onClick(view: View?) {
        when (view!!.id) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays empty when type is null or matches no constant, and then nothing is loaded, though
        // the touch listener is still attached.
        var url = ""

        // Only the IMAGEDETAIL branch reads this config, to decide whether ratings are shown.
        mAppConfig = ConfigChain(context!!).load(ConfigChain.APPCONFIG)

        // Null when there are no arguments or no "type" key; null matches no branch in either when
        // below.
        val type = arguments?.getInt("type")

        when (type) {
            IMAGE -> {
                // IMAGE and STORAGE parse the same model, but STORAGE treats url as a local file
                // name rather than a link.
                val item = Gson().fromJson(arguments!!.getString("data"), Model.Image::class.java)
                url = item.url
            }
            IMAGEDETAIL -> {
                mItemImageDetail = Gson().fromJson(arguments!!.getString("data"), Model.ServerStreamMedia::class.java)
                url = mItemImageDetail.URL
            }
            INSTAGRAM -> {
                mItemInstagram = Gson().fromJson(arguments!!.getString("data"), InstagramModel.MediaEdge::class.java)
                url = mItemInstagram.node.display_url
            }
            FACEBOOK -> {
                val item = Gson().fromJson(arguments!!.getString("data"), FacebookModel.FacebookItemAttachement::class.java)
                url = item.media.image.src
            }
            TWITTER -> {
                val item = Gson().fromJson(arguments!!.getString("data"), MediaEntity::class.java)
                url = item.mediaUrlHttps
            }
            STORAGE -> {
                val item = Gson().fromJson(arguments!!.getString("data"), Model.Image::class.java)
                url = item.url
            }
        }

        // STORAGE decodes its file at once; every other type loads inside a posted block.
        when (type) {
            STORAGE -> {
                // An empty name skips all of this and leaves the image view as the layout set it.
                if(url.length > 0) {
                    imageViewImage.visibility = View.VISIBLE
                    // getDir creates the directory if it is missing, and the name is resolved
                    // relative to it.
                    val directory = context!!.getDir("images_full", Context.MODE_PRIVATE)
                    val file = File(directory, url)
                    val myBitmap = BitmapFactory.decodeFile(file.path)
                    if (myBitmap != null) {
                        imageViewImage.setImageBitmap(myBitmap)
                    } else {
                        imageViewImage.setImageResource(R.drawable.nothumbs)
                    }
                    // Sets the zoom to 1, so the image starts unzoomed.
                    imageViewImage.zoom = 1f
                    cardViewComment.visibility = View.GONE
                }
            }
            else -> {
                // Runs in a later UI-thread message rather than directly inside onViewCreated.
                imageViewImage.post {
                    if (url.length != 0) {
                        imageViewImage.visibility = View.VISIBLE
                        var tempurl = url
                        // Placeholders are matched case-insensitively; the rest of the URL keeps
                        // its case.
                        if(tempurl.contains("{DownloadBase}", true) && tempurl.contains("{Realm}", true)) {
                            val appSettings = PreferenceManager.getDefaultSharedPreferences(context)
                            // Example: "{DownloadBase}/img/{Realm}/a.jpg" becomes
                            // Constant.BASE_DOWNLOAD + "/img/" + realm + "/a.jpg". Replacement
                            // happens only when both tokens are present, and a missing "realm"
                            // preference gives an empty string.
                            tempurl = tempurl
                                    .replace("{DownloadBase}", Constant.BASE_DOWNLOAD, true)
                            tempurl = tempurl
                                    .replace("{Realm}", appSettings.getString("realm", ""), true)
                        }
                        // Values that fail URLUtil.isValidUrl, such as bare file names, go to the
                        // local-file branch below.
                        if (URLUtil.isValidUrl(tempurl)) {
                            val options = RequestOptions().fitCenter()
                                    .placeholder(R.drawable.transparent)
                                    .priority(Priority.HIGH)

                            GlideImageLoader(imageViewImage, progressBarImage).load(tempurl, options)

                            when (type) {
                                INSTAGRAM -> {
                                    cardViewComment.visibility = View.VISIBLE
                                    // Takes only the first caption edge, so the payload must carry
                                    // at least one.
                                    textViewComment.text = mItemInstagram.node.edge_media_to_caption.edges[0].node.text
                                }
                                IMAGEDETAIL -> {
                                    // The "Enabled" flag defaults to true when the config lacks
                                    // it. INVISIBLE keeps the bar's layout space, unlike GONE.
                                    if(mAppConfig.getMap("Ratings").getBoolean("Enabled", true).mBoolean) {
                                        ratingbar.visibility = View.VISIBLE
                                        ratingbar.star = mItemImageDetail.rating.toFloat()
                                    }
                                    else
                                        ratingbar.visibility = View.INVISIBLE

                                    cardViewComment.visibility = View.VISIBLE
                                    textViewDate.text = convertToReadableTime(context!!, mItemImageDetail.createdUtc)

                                    textViewComment.text = mItemImageDetail.userComment
                                    // The user name view is hidden for image-detail items.
                                    setViewGone(textViewUser)
                                }
                                else -> {
                                    cardViewComment.visibility = View.GONE
                                }
                            }
                        } else {
                            // Not a URL: treat the original value as a file name in the local image store
                            val directory = context!!.getDir("images_full", Context.MODE_PRIVATE)
                            // Uses the untouched url, not tempurl, as the file name.
                            val file = File(directory, url)
                            val myBitmap = BitmapFactory.decodeFile(file.path)
                            if (myBitmap != null) {
                                imageViewImage.setImageBitmap(myBitmap)
                            } else {
                                imageViewImage.setImageResource(R.drawable.nothumbs)
                            }
                            imageViewImage.zoom = 1f
                        }

                    }
                }
            }
        }

        imageViewImage.setOnTouchListener(object: OnSwipeTouchListener(context) {
            override fun onSingleTap() {
                when(type) {
                    // Only the two types that fill the caption card can toggle it with a tap.
                    INSTAGRAM, IMAGEDETAIL -> {
                        cardViewComment.visibility = toggleVisibility(cardViewComment)
                    }
                }
            }

            override fun onSwipeLeft() {
                // Horizontal swipes are reported only while the image is not zoomed and a listener
                // is attached.
                if(!imageViewImage.isZoomed && mListener != null) mListener!!.fragmentInteraction(SWIPE_LEFT, ImageFragment::class.java)
            }

            override fun onSwipeRight() {
                if(!imageViewImage.isZoomed && mListener != null) mListener!!.fragmentInteraction(SWIPE_RIGHT, ImageFragment::class.java)
            }

            override fun onSwipeTop() {
                if(!imageViewImage.isZoomed) {
                    when(type) {
                        // Image-detail views ignore vertical swipes, so they cannot be dismissed
                        // by swiping up or down.
                        IMAGEDETAIL -> {}
                        else -> if(mListener != null) mListener!!.fragmentInteraction(FINISH_UP, ImageFragment::class.java)
                    }
                }
            }

            override fun onSwipeBottom() {
                if(!imageViewImage.isZoomed) {
                    when (type) {
                        IMAGEDETAIL -> {
                        }
                        else -> if (mListener != null) mListener!!.fragmentInteraction(FINISH_DOWN, ImageFragment::class.java)
                    }
                }
            }

            override fun onDoubleTapPressed() {
                // Not used
            }
        })
    }

    /**
     * Forwards any action code to the host, and does nothing before attach or after detach.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Fails attachment at once when the host does not implement the listener, instead of
        // letting later callbacks fail.
        if (context is FragmentInteractionListener)
            mListener = context
        else
            throw RuntimeException(context!!.toString() + " must implement CustomFragmentInteractionListener")
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener makes any gesture or onButtonPressed after detach a no-op.
        mListener = null
    }

    companion object {
        /**
         * Values of the "type" argument that select how "data" is parsed.
         */
        val IMAGE = 1
        val IMAGEDETAIL = 2
        val FACEBOOK = 3
        val TWITTER = 4
        val INSTAGRAM = 5
        val STORAGE = 6

        /**
         * Action codes sent through fragmentInteraction. They reuse the numbers 1–4 of the type
         * codes, so the two sets must not be mixed.
         */
        val FINISH_DOWN = 1
        val FINISH_UP = 2
        val SWIPE_LEFT = 3
        val SWIPE_RIGHT = 4

        /**
         * Stores the bundle as-is, and onViewCreated expects an int "type" and a JSON string
         * "data" in it.
         */
        fun newInstance(data: Bundle): ImageFragment {
            val fragment = ImageFragment()
            fragment.arguments = data
            return fragment
        }
    }
}
