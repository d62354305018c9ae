/*
 * Shows a list of Facebook-style posts in a RecyclerView, each with the page name, avatar,
 * message, date and up to three attached images. getItemViewType passes each item's TYPE to
 * onCreateViewHolder, which adds a one-, two- or three-image block to the row. bindItems later
 * fills the views of that same block, chosen by the same TYPE. A tap on an image sends the post,
 * its TYPE and the tapped image's index to the listener given to the constructor.
 */
package framework.base.adapter

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.FacebookCustom
import framework.base.rest.FacebookModel
import framework.helper.Attributes
import framework.helper.convertToReadableTime

/**
 * pageName, pageAvatarUrl and attributes are the same for every row and are passed unchanged into
 * each ViewHolder.
 */
class FacebookAdapter(private val items: List<FacebookCustom>, private val pageName: String, private val pageAvatarUrl: String, private val attributes: Attributes, private val listener: (FacebookModel.FacebookItem, Int, Int) -> Unit) : RecyclerView.Adapter<FacebookAdapter.ViewHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.item_facebook, parent, false)
    val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // Type 1 gets the single-image block, 2 the two-image block, and every value of 3 or more the
    // three-image block. A type of 0 or below adds nothing, so that row shows text only.
    when(viewType) {
      1 -> {
        val view = layoutInflater.inflate(R.layout.layout_twitter_image_one, null)
        v.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(view)
      }
      2 -> {
        val view = layoutInflater.inflate(R.layout.layout_twitter_image_two, null)
        v.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(view)
      }
      in 3..Int.MAX_VALUE -> {
        val view = layoutInflater.inflate(R.layout.layout_twitter_image_three, null)
        v.findViewById<LinearLayout>(R.id.linearLayoutContentImages).addView(view)
      }
    }
    return ViewHolder(v, pageName, pageAvatarUrl, attributes, listener)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bindItems(items[position])
  }

  /**
   * The returned TYPE decides which image block onCreateViewHolder builds, so RecyclerView reuses
   * a row only for items of the same type.
   */
  override fun getItemViewType(position: Int): Int {
    return items[position].TYPE
  }

  /**
   * Holds one inflated row along with the adapter's shared settings. The lambda receives the post,
   * its TYPE and the zero-based index of the tapped image.
   */
  class ViewHolder(itemView: View, private val pageName: String, private val pageAvatarUrl: String, private val attributes: Attributes, val listener: (FacebookModel.FacebookItem, Int, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

    fun bindItems(item: FacebookCustom) {
      val facebookItem = item.facebookItem
      itemView.findViewById<TextView>(R.id.textViewSocialName).text = pageName
      itemView.findViewById<TextView>(R.id.textViewSocialName).setTextColor(attributes.profileNameColor)
      itemView.findViewById<TextView>(R.id.textViewContent).text = facebookItem.message
      itemView.findViewById<TextView>(R.id.textViewContent).setTextColor(attributes.textColor)
      itemView.findViewById<TextView>(R.id.textViewContent).setLinkTextColor(attributes.highlightColor)
      itemView.findViewById<ImageView>(R.id.imageViewSocialLogo).setImageResource(R.drawable.facebook_icon_200)
      itemView.findViewById<TextView>(R.id.textViewDate).text = convertToReadableTime(itemView.context, facebookItem.created_time)
      itemView.findViewById<TextView>(R.id.textViewDate).setTextColor(attributes.textColor)
      // An empty avatar URL skips loading, so imageViewLogo keeps whatever it already shows.
      // Otherwise Picasso center-crops the avatar to 100 by 100 pixels.
      if (pageAvatarUrl.isNotEmpty()) {
        Picasso.get().load(pageAvatarUrl).centerCrop().resize(100,100).into(itemView.findViewById<ImageView>(R.id.imageViewLogo), object : Callback {
          override fun onSuccess() {

          }

          override fun onError(e: Exception) {

          }

        })
      }
      // This must match the branch taken in onCreateViewHolder, because the image view IDs used
      // here exist only in the block added for that type.
      when(item.TYPE) {
        1 -> {
          // Type 1 uses the first attachment's own media and its reported size. When media is
          // null, no image or click handler is set.
          if (facebookItem.attachments.data[0].media != null) {
            val image = facebookItem.attachments.data[0].media.image
            loadImage(itemView.findViewById<ImageView>(R.id.imageViewOneOne), image.src, image.height.toInt(),image.width.toInt())
            itemView.findViewById<ImageView>(R.id.imageViewOneOne).setOnClickListener {
              listener.invoke(facebookItem, item.TYPE, 0)
            }
          }
        }
        2 -> {
          // Types 2 and up take images from the first attachment's subattachments in order, one
          // per image view.
          loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewTwoOne), facebookItem.attachments.data[0].subattachments.data[0].media.image.src)
          itemView.findViewById<ImageView>(R.id.imageViewTwoOne).setOnClickListener {
            listener.invoke(facebookItem, item.TYPE, 0)
          }
          loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewTwoTwo), facebookItem.attachments.data[0].subattachments.data[1].media.image.src)
          itemView.findViewById<ImageView>(R.id.imageViewTwoTwo).setOnClickListener {
            listener.invoke(facebookItem, item.TYPE, 1)
          }
        }
        in 3..Int.MAX_VALUE -> {
          // For any type of 3 or more, only the first three subattachments are shown. The index
          // passed to the listener is the same as the subattachment index.
          loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewThreeOne), facebookItem.attachments.data[0].subattachments.data[0].media.image.src)
          itemView.findViewById<ImageView>(R.id.imageViewThreeOne).setOnClickListener {
            listener.invoke(facebookItem, item.TYPE, 0)
          }
          loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewThreeTwo), facebookItem.attachments.data[0].subattachments.data[1].media.image.src)
          itemView.findViewById<ImageView>(R.id.imageViewThreeTwo).setOnClickListener {
            listener.invoke(facebookItem, item.TYPE, 1)
          }
          loadImage(itemView.context, itemView.findViewById<ImageView>(R.id.imageViewThreeThree), facebookItem.attachments.data[0].subattachments.data[2].media.image.src)
          itemView.findViewById<ImageView>(R.id.imageViewThreeThree).setOnClickListener {
            listener.invoke(facebookItem, item.TYPE, 2)
          }
        }
      }
    }

    /**
     * Loads the URL straight into the view with no resize and no placeholder.
     */
    fun loadImage(context: Context, imageView: ImageView, url: String) {
      Picasso.get().load(url).into(imageView)
    }

    /**
     * Sizes the view to the image's aspect ratio before loading. Posting delays the work until
     * after layout, so measuredWidth is known. While it is still 0, the call posts itself again.
     */
    fun loadImage(imageView: ImageView, url: String, height: Int, width: Int) {
      Log.d("imageViewOneOne image", "$width - $height")
      imageView.post {
        if (imageView.measuredWidth > 0) {
          var containerWidth = imageView.measuredWidth
          Log.d("iVOneOne image width", containerWidth.toString())
          // Landscape and square images keep their ratio, and portrait images become a square. For
          // example, width 800, height 400 and container 1080 give 400/800*1080 = 540, while width
          // 400 and height 800 give 1080.
          val containerHeight = if ((height > width)) containerWidth.toFloat() else ((height.toFloat() / width) * (containerWidth.toFloat()))
          // Fixes the view to the computed width and height using LinearLayout params.
          imageView.layoutParams = LinearLayout.LayoutParams(containerWidth, containerHeight.toInt())
          Log.d("iVOneOne imageView", "$containerWidth - $containerHeight")
          // Picasso resizes to the same box and crops from the top, so a taller image loses its
          // bottom part.
          Picasso.get().load(url).placeholder(R.drawable.image_placeholder).resize(containerWidth, containerHeight.toInt()).centerCrop(Gravity.TOP).into(imageView)
        } else {
          // Not measured yet, try again on the next post
          loadImage(imageView, url, height, width)
        }
      }
    }

  }

}
