/*
 * Renders a list of TweetCustom items as RecyclerView rows showing author, text, retweet and
 * favorite counts, date and up to three media images. The item's TYPE is the view type:
 * onCreateViewHolder uses it to insert one of three image layouts into the row, and bindItems
 * switches on the same numbers to fill exactly those image views, so both places must stay in
 * step. Attributes supplies the colors applied on every bind. Each image tap calls the
 * constructor's listener with the tweet, its media count and the tapped index.
 */
package framework.base.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.twitter.sdk.android.core.models.User

import framework.base.R
import framework.base.rest.TweetCustom
import framework.helper.Attributes
import framework.helper.convertToReadableTime

import kotlinx.android.synthetic.main.item_twitter.view.*
import kotlinx.android.synthetic.main.layout_twitter_image_one.view.*
import kotlinx.android.synthetic.main.layout_twitter_image_two.view.*
import kotlinx.android.synthetic.main.layout_twitter_image_three.view.*

class TwitterAdapter(private val items: List<TweetCustom>, private val attributes: Attributes, private val listener: (TweetCustom, Int, Int) -> Unit) : RecyclerView.Adapter<TwitterAdapter.ViewHolder>() {
    // Receives the adapter's attributes and listener so each bind can color text and wire image
    // taps without reaching back into the adapter.
    class ViewHolder(itemView: View, private val attributes: Attributes, val listener: (TweetCustom, Int, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

        /**
         * For a retweet, the banner names the retweeting account while name, handle, text and
         * avatar come from the retweeted status; otherwise they all come from the tweet itself.
         */
        fun bindItems(tweetCustom: TweetCustom) {
            var shownUser: User? = null
            var shownText: String? = null
            itemView.imageViewSocialLogo.setImageResource(R.drawable.twitter_icon_download_200)
            tweetCustom.tweet.apply {
                if (tweetCustom.tweet.retweetedStatus != null) {
                    itemView.textViewRetweetStatus.text =
                        "@" + tweetCustom.tweet.user.name + " hat retweeted"
                    itemView.textViewRetweetStatus.visibility = View.VISIBLE
                    shownUser = tweetCustom.tweet.retweetedStatus.user
                    shownText = tweetCustom.tweet.retweetedStatus.text
                } else {
                    // Hidden here; the retweet branch makes it visible again for a recycled holder.
                    itemView.textViewRetweetStatus.visibility = View.GONE
                    shownUser = tweetCustom.tweet.user
                    shownText = tweetCustom.tweet.text
                }
            }
            // shownUser is assigned in both branches above, so the non-null assertions hold.
            itemView.textViewSocialName.text = shownUser!!.name
            itemView.textViewSocialName.setTextColor(attributes.profileNameColor)
            itemView.textViewSocialIdentifier.text = "@" + shownUser!!.screenName
            itemView.textViewSocialIdentifier.setTextColor(attributes.profileAccountColor)
            itemView.textViewContent.text = shownText
            itemView.textViewContent.setTextColor(attributes.textColor)
            itemView.textViewContent.setLinkTextColor(attributes.highlightColor)
            if(shownUser!!.profileImageUrl != null && tweetCustom.tweet.user.profileImageUrl.isNotEmpty()){
                // The avatar is scaled to fit within 100 by 100 keeping its aspect ratio, and both
                // callbacks ignore the outcome.
                Picasso.get().load(shownUser!!.profileImageUrl).centerInside().resize(100, 100)
                    .into(itemView.imageViewLogo, object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception) {
                        }

                    })
            }

            // TYPE decides how many media entries are read by fixed index, so
            // extendedEntities.media must hold at least that many items. For example, with TYPE 2,
            // tapping the second image calls listener(tweet, media.size, 1). A TYPE below 1 binds
            // no images, which matches onCreateViewHolder adding no image layout.
            when (tweetCustom.TYPE) {
                1 -> {
                    val media = tweetCustom.tweet.extendedEntities.media[0]
                    // Only the single-image row uses the medium size's height and width to shape
                    // the view before loading.
                    loadImage(itemView.imageViewOneOne, media.mediaUrlHttps, media.sizes.medium.h, media.sizes.medium.w)
                    itemView.imageViewOneOne.setOnClickListener {
                        listener(tweetCustom, tweetCustom.tweet.extendedEntities.media.size, 0)
                    }
                }

                2 -> {
                    loadImage(itemView.context, itemView.imageViewTwoOne, tweetCustom.tweet.extendedEntities.media[0].mediaUrlHttps)
                    itemView.imageViewTwoOne.setOnClickListener {
                        listener(tweetCustom, tweetCustom.tweet.extendedEntities.media.size, 0)
                    }
                    loadImage(itemView.context, itemView.imageViewTwoTwo, tweetCustom.tweet.extendedEntities.media[1].mediaUrlHttps)
                    itemView.imageViewTwoTwo.setOnClickListener {
                        listener(tweetCustom, tweetCustom.tweet.extendedEntities.media.size, 1)
                    }
                }
                in 3..Int.MAX_VALUE -> {
                    // Types above 3 still show only the first three media, but the listener
                    // receives the full media.size, so a receiver can reach items beyond index 2.
                    loadImage(itemView.context, itemView.imageViewThreeOne, tweetCustom.tweet.extendedEntities.media[0].mediaUrlHttps)
                    itemView.imageViewThreeOne.setOnClickListener {
                        listener(tweetCustom, tweetCustom.tweet.extendedEntities.media.size, 0)
                    }
                    loadImage(itemView.context, itemView.imageViewThreeTwo, tweetCustom.tweet.extendedEntities.media[1].mediaUrlHttps)
                    itemView.imageViewThreeTwo.setOnClickListener {
                        listener(tweetCustom, tweetCustom.tweet.extendedEntities.media.size, 1)
                    }
                    loadImage(itemView.context, itemView.imageViewThreeThree, tweetCustom.tweet.extendedEntities.media[2].mediaUrlHttps)
                    itemView.imageViewThreeThree.setOnClickListener {
                        listener(tweetCustom, tweetCustom.tweet.extendedEntities.media.size, 2)

                    }
                }
            }
            itemView.textViewRetweets.text = "Retweeted: " + tweetCustom.tweet.retweetCount
            itemView.textViewRetweets.setTextColor(attributes.highlightColor)

            itemView.textViewFavorites.text = "Favorit: " + tweetCustom.tweet.favoriteCount
            itemView.textViewFavorites.setTextColor(attributes.highlightColor)

            // The raw createdAt value from the tweet is handed to the helper together with the
            // context for formatting.
            itemView.textViewDate.text = convertToReadableTime(itemView.context, tweetCustom.tweet.createdAt)
            itemView.textViewDate.setTextColor(attributes.highlightColor)

        }

        /**
         * Loads the URL without resizing, leaving scaling to the ImageView's own settings.
         */
        fun loadImage(context: Context, imageView: ImageView, url: String) {
            Picasso.get().load(url).into(imageView)
        }

        // Once laid out, sizes the view to its width and the image's aspect ratio (square for portrait images)
        fun loadImage(imageView: ImageView, url: String, h: Int, w: Int) {
            // Posting defers the work until the view has been laid out, so width reflects its
            // measured size rather than zero.
            imageView.post {
                val width = imageView.width
                // Float division keeps the ratio from truncating. Example: h=600, w=800, width=400
                // gives 600/800*400 = 300; a portrait h=1000, w=500 gives a 400 by 400 square.
                val height = (if (h > w) width.toFloat() else h.toFloat() / w * width).toInt()

                // Fixing the view to the computed size first makes the displayed area match the
                // resize target below.
                imageView.layoutParams = LinearLayout.LayoutParams(width, height)
                // When the image is cropped to fill the box, its top edge is kept and the bottom
                // is cut.
                Picasso.get().load(url).resize(width, height).centerCrop(Gravity.TOP).into(imageView)
            }
        }


    }

    override fun getItemViewType(position: Int): Int {
        // Rows with the same TYPE share a view type, so a recycled holder already carries the
        // image layout that bindItems expects.
        return items[position].TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_twitter, parent, false)
        // The image layout is inflated with a null root, so the XML layout_ attributes on its root
        // are not applied; addView then gives it the container's default parameters.
        var inflater: LayoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (viewType == 1) {
            inflater.inflate(R.layout.layout_twitter_image_one, null).also { imageLayout ->
                v.linearLayoutContentImages.addView(imageLayout)
            }
        } else if (viewType == 2) {
            inflater.inflate(R.layout.layout_twitter_image_two, null).also { imageLayout ->
                v.linearLayoutContentImages.addView(imageLayout)
            }
        } else if (viewType in 3..Int.MAX_VALUE) {
            inflater.inflate(R.layout.layout_twitter_image_three, null).also { imageLayout ->
                v.linearLayoutContentImages.addView(imageLayout)
            }
        }
        // Each holder gets the adapter's single attributes and listener instances.
        return ViewHolder(v, attributes, listener)
    }

    override fun getItemCount(): Int {
        // One row per item; the list is read as given and never changed here.
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every bind rewrites texts, colors and listeners, which overwrites whatever a recycled
        // holder showed before.
        holder.bindItems(items[position])
    }
}
