/*
 * Binds a list of ServerStream records into a RecyclerView, picking one of three row layouts from
 * each record's stream type: official streams get a single preview image, ads get a bundled
 * drawable, and all other streams get a four-image grid. getItemViewType maps the type string to a
 * view type, onCreateViewHolder inflates the layout and holder for that type, and onBindViewHolder
 * casts the holder back by the same type before binding. Single and multi rows share their text
 * and rating setup through the companion setContent, styled from the shared Attributes. Every row
 * reports a tap by passing its ServerStream to the listener given to the adapter.
 */
package framework.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import framework.base.R
import framework.base.rest.Model.ServerStream
import framework.base.view.ratingbar.CustomRatingBar
import framework.base.view.ratingbar.SimpleRatingBar
import framework.helper.Attributes
import framework.helper.convertToReadableTime
import framework.helper.converToReadableDistance
import framework.helper.ratingSumAndCountToStars

/**
 * Rows are read straight from items by position, so the row count and each view type follow this
 * list as it is at the moment RecyclerView asks.
 */
class FotoStreamAdapter(private val items: List<ServerStream>,
                        private val attributes: Attributes,
                        private val listener: (ServerStream) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is always a value returned by getItemViewType: 0 inflates the single-image layout,
     * 1 the four-image layout and 2 the ad layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            0 -> ViewHolderSingle(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fotostream, parent, false),attributes,listener)
            1 -> ViewHolderMulti(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fotostream_multi, parent, false),attributes,listener)
            2 -> ViewHolderAd(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fotostream_ad, parent, false),attributes,listener)
            else -> ViewHolderSingle(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_fotostream_multi, parent, false),attributes,listener)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast is chosen by holder.itemViewType, which RecyclerView sets from getItemViewType when
     * the holder is created, so each holder is cast to the class onCreateViewHolder built for that
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType) {
            0 -> (holder as ViewHolderSingle).bindItems(items[position])
            1 -> (holder as ViewHolderMulti).bindItems(items[position])
            2 -> (holder as ViewHolderAd).bindItems(items[position])
        }
    }

    /**
     * Case is ignored through the upper-cased copy: a streamType of "official" becomes "OFFICIAL"
     * and gives 0, "Ad" becomes "AD" and gives 2, and any other value gives 1 and the four-image
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        val type = items[position].streamType.toUpperCase()
        return when(type){
            "OFFICIAL" -> 0
            "AD" -> 2
            else -> 1
        }
    }

    /**
     * In an ad row, previewImg1 is a drawable resource name inside the app's own package, not a
     * URL; when it is empty no image is loaded and only the tap listener is set.
     */
    class ViewHolderAd(itemView: View, private val attributes: Attributes, private val listener: (ServerStream) -> Unit) : RecyclerView.ViewHolder(itemView){
        fun bindItems(item: ServerStream){
            itemView.run {
                if(item.previewImg1.isNotEmpty()){
                    // The ad preview names a bundled drawable resource
                    val id = resources.getIdentifier(item.previewImg1, "drawable", context.packageName)
                    // getIdentifier returns 0 when no drawable has that name; such an ad shows no image.
                    if (id != 0) Picasso.get().load(id).fit().into(findViewById<ImageView>(R.id.imageViewAd))
                }
                setOnClickListener{ listener(item)}
            }
        }
    }

    class ViewHolderSingle(itemView: View,
                           private val attributes: Attributes,
                           private val listener: (ServerStream) -> Unit
    ) : RecyclerView.ViewHolder(itemView){
        fun bindItems(item: ServerStream){
            itemView.run {
                setContent(itemView,item,attributes)
                // Picasso loads previewImg1, showing image_placeholder while it loads and nothumbs
                // if the load fails; an empty value skips the request entirely.
                if(item.previewImg1.isNotEmpty()){
                    Picasso.get().load(item.previewImg1)
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.nothumbs)
                        .into(findViewById<ImageView>(R.id.imageView))
                }
                setOnClickListener{ listener(item)}
            }
        }
    }

    class ViewHolderMulti(itemView: View,
                          private val attributes: Attributes,
                          private val listener: (ServerStream) -> Unit
    ) : RecyclerView.ViewHolder(itemView){
        /**
         * Each of the four preview slots goes through loadImage, so every slot ends up with either
         * its own image or the nothumbs fallback.
         */
        fun bindItems(item: ServerStream){
            itemView.run {
                setOnClickListener{ listener(item)}
                setContent(itemView,item,attributes)
                val imageView1 = findViewById<ImageView>(R.id.imageView1)
                loadImage(imageView1,item.previewImg1)

                val imageView2 = findViewById<ImageView>(R.id.imageView2)
                loadImage(imageView2,item.previewImg2)

                val imageView3 = findViewById<ImageView>(R.id.imageView3)
                loadImage(imageView3,item.previewImg3)

                val imageView4 = findViewById<ImageView>(R.id.imageView4)
                loadImage(imageView4,item.previewImg4)
            }
        }

        private fun loadImage(imageView: ImageView, imageUrl: String) {
            // Only non-empty strings that URLUtil accepts as a URL are fetched; for example "not a
            // url" fails the check, and that slot gets nothumbs directly with no placeholder.
            if(imageUrl.isNotEmpty() && URLUtil.isValidUrl(imageUrl)){
                Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.nothumbs)
                    .into(imageView)
            }else{
                // Loading the fallback here, instead of leaving the view untouched, also replaces
                // any image a recycled view still holds from an earlier row.
                Picasso.get().load(R.drawable.nothumbs).into(imageView)
            }
        }
    }

    companion object {
        /**
         * Fills the text and rating views shared by the single and multi layouts, so both layouts
         * must contain every id looked up here. Title and subtitle use attributes.titleColor,
         * while place and date use attributes.textColor.
         */
        fun setContent(itemView: View, item: ServerStream, attributes: Attributes) {
            itemView.apply {
                findViewById<TextView>(R.id.textViewTitle).text = item.streamName
                findViewById<TextView>(R.id.textViewTitle).setTextColor(attributes.titleColor)

                findViewById<TextView>(R.id.textViewSubTitle).text = item.streamInfo
                findViewById<TextView>(R.id.textViewSubTitle).setTextColor(attributes.titleColor)

                findViewById<TextView>(R.id.textViewPlace).text = converToReadableDistance(item.distanceInMeter)
                findViewById<TextView>(R.id.textViewPlace).setTextColor(attributes.textColor)
                // The distance text is written and colored, but this view is set GONE on every
                // bind, so this method never shows it.
                findViewById<TextView>(R.id.textViewPlace).visibility = View.GONE

                // Official streams hide the custom rating bar and the date. Because holders are
                // recycled, the other branch sets the date back to VISIBLE on each bind.
                if( item.streamType.toLowerCase() == "Official".toLowerCase()){
                    findViewById<CustomRatingBar>(R.id.ratingbar).visibility = View.GONE
                    findViewById<TextView>(R.id.textViewDate).visibility = View.GONE
                }else{
                    // With showRating on, the same star value from
                    // ratingSumAndCountToStars(votesSum, votesCount) goes into all three rating
                    // widgets and the custom bar is made visible; with it off, the platform and
                    // custom bars are hidden.
                    if (attributes.showRating) {
                        findViewById<RatingBar>(R.id.ratingBar).rating = ratingSumAndCountToStars(item.ratingVotesSum, item.ratingVotesCount)
                        findViewById<SimpleRatingBar>(R.id.simpleRatingBar).rating = ratingSumAndCountToStars(item.ratingVotesSum, item.ratingVotesCount)
                        findViewById<CustomRatingBar>(R.id.ratingbar).setStar(ratingSumAndCountToStars(item.ratingVotesSum, item.ratingVotesCount))
                        findViewById<CustomRatingBar>(R.id.ratingbar).visibility = View.VISIBLE
                    } else {
                        findViewById<RatingBar>(R.id.ratingBar).visibility = View.GONE
                        findViewById<CustomRatingBar>(R.id.ratingbar).visibility = View.GONE
                    }
                    // imagesLastUpload is turned into display text by convertToReadableTime, using
                    // the row view's context.
                    findViewById<TextView>(R.id.textViewDate).text = convertToReadableTime(context, item.imagesLastUpload)
                    findViewById<TextView>(R.id.textViewDate).setTextColor(attributes.textColor)
                    findViewById<TextView>(R.id.textViewDate).visibility = View.VISIBLE
                }
            }
        }
    }
}
