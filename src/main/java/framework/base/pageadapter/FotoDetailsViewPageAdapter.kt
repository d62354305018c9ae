/*
 * Builds one ImageFragment per swipe position from a single JSON string whose shape depends on
 * type: a lone image, a server stream, a Facebook post, a tweet, or Instagram data. Each page
 * parses the JSON again with Gson and picks out the media item at its position. It serializes that
 * item back to JSON and passes it, together with the type, in a bundle under the keys "data" and
 * "type".
 */
package framework.base.pageadapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.gson.Gson
import com.twitter.sdk.android.core.models.Tweet
import framework.base.fragment.ImageFragment
import framework.base.rest.FacebookModel
import framework.base.rest.Model

class FotoDetailsViewPageAdapter(fragmentManager: FragmentManager, private val data: String, private val type: Int, private val size: Int) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()


        val gson = Gson()
        lateinit var pageJson: String

        // A type that matches no branch leaves the bundle empty, and the fragment is then created
        // without data or type.
        when (type) {
            ImageFragment.IMAGE -> {
                // This case ignores position, so every page gets the same image.
                val image: Model.Image = gson.fromJson(data, Model.Image::class.java)

                pageJson = gson.toJson(image)

                bundle.putString("data", pageJson)
                bundle.putInt("type", type)
            }
            ImageFragment.IMAGEDETAIL -> {
                val stream = gson.fromJson(data, Model.ServerStream::class.java)


                pageJson = gson.toJson(stream.media[position])

                bundle.putString("data", pageJson)
                bundle.putInt("type", type)
            }

            ImageFragment.FACEBOOK -> {
                var item = gson.fromJson(data, FacebookModel.FacebookItem::class.java)

                // Media is found only for a post with exactly one attachment. If that attachment
                // has subattachments, they are indexed by position; otherwise the attachment list
                // itself is indexed by position.
                if (item.attachments.data.size == 1) {
                    pageJson = if (item.attachments.data[0].subattachments != null) {
                        gson.toJson(item.attachments.data[0].subattachments.data[position])
                    } else {
                        gson.toJson(item.attachments.data[position])
                    }
                } else {
                     // Posts with zero or several attachments give the page an empty data string.
                     pageJson = ""
                }


                bundle.putString("data", pageJson)
                bundle.putInt("type", type)

            }

            ImageFragment.TWITTER -> {
                var tweet = gson.fromJson(data, Tweet::class.java)

                // Pages map onto the tweet's extended media entries in order.
                pageJson = gson.toJson(tweet.extendedEntities.media[position])

                bundle.putString("data", pageJson)
                bundle.putInt("type", type)

            }

            ImageFragment.INSTAGRAM -> {
                // Instagram data is passed through without parsing, identical on every page.
                bundle.putString("data", data)
                bundle.putInt("type", type)

            }
        }



        return ImageFragment.newInstance(bundle)
    }

    /**
     * The page count comes from the caller, not from the parsed data, so size must not exceed the
     * number of media items available for the chosen type.
     */
    override fun getCount(): Int {
        return size
    }
}
