/*
 * Binds a list of remote content items into RecyclerView rows, all built from the one layout
 * resource given at construction. The adapter inflates that layout, and each ViewHolder's
 * bindItems branches on it in three passes: texts, then images loaded with Picasso, then the tap
 * indicator. Last, it attaches a click handler that reports the item and its position. Colours
 * come from the shared Attributes, and rows whose style is SectionHeadline get the section
 * colours. Most steps set visibility and colour on both branches, so a recycled row does not keep
 * state from the item it showed before.
 */
package framework.base.adapter

import android.graphics.PorterDuff
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import framework.base.R
import framework.base.rest.Model
import framework.base.util.ImageTransformation
import framework.helper.Attributes
import framework.helper.getLocalDateStyle
import framework.helper.replaceUrl
import framework.helper.setViewGone
import framework.helper.setViewVisible

import kotlinx.android.synthetic.main.item_table_complex.view.*
import kotlinx.android.synthetic.main.item_table_image.view.*
import kotlinx.android.synthetic.main.item_table_layout_01.view.*
import kotlinx.android.synthetic.main.item_table_layout_02.view.*
import kotlinx.android.synthetic.main.item_table_layout_03.view.*

class TableAdapter(
    private val itemResource: Int,
    private val items: List<Model.RemoteContentItemListItem>,
    private val attributes: Attributes,
    private val listener: (Model.RemoteContentItemListItem, Int) -> Unit
) : RecyclerView.Adapter<TableAdapter.ViewHolder>() {

    // viewType is ignored. Every row inflates itemResource, and each holder gets that same
    // resource so its bind branches match the inflated views.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(itemResource, LayoutInflater.from(parent.context).inflate(itemResource, parent, false),
            attributes, listener)

    override fun getItemCount() = items.size

    // All binding work happens in the holder. The adapter only picks the item at the position.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItems(items[position])

    // The holder keeps itemResource only to choose which view references bindItems may touch. A
    // reference to a view missing from the inflated layout would not resolve.
    class ViewHolder(
        private val itemResource: Int,
        itemView: View,
        private val attributes: Attributes,
        private val listener: (Model.RemoteContentItemListItem, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        // with(itemView) makes the synthetic view properties resolve against this row's own view.
        // Layout 02 gets no image pass, and the ad layout gets only an image.
        fun bindItems(item: Model.RemoteContentItemListItem) = with(itemView) {

            when (itemResource) {
                R.layout.item_table_ad -> {
                    // The ad image loads item.image as is, without the realm rewrite used for the
                    // complex layout. A failed load shows the nothumbs drawable.
                    Picasso.get().load(item.image).into(imageViewTable, object : com.squareup.picasso.Callback {
                        override fun onSuccess() {}
                        override fun onError(e: Exception?) {
                            imageViewTable.setImageResource(R.drawable.nothumbs)
                        }
                    })
                }

                R.layout.item_table_complex -> {

                    // Headline
                    setText(textViewTableHeadline, item.headline)
                    // The colour is set even when setText has just hidden the view for empty text.
                    textViewTableHeadline.setTextColor(attributes.titleColor)

                    // Sub
                    setText(textViewTableSub, item.subTitle)
                    textViewTableSub.setTextColor(attributes.textColor)

                    // Text
                    setText(textViewTableText, item.text)
                    textViewTableText.setTextColor(attributes.textColor)

                    // SectionHeadline
                    if (item.style.toLowerCase() == "SectionHeadline".toLowerCase()) {
                        // This runs after the headline colour set above, so sectionColor replaces
                        // titleColor on section rows.
                        constraintLayoutRoot.setBackgroundColor(attributes.backgroundColor)
                        textViewTableHeadline.setTextColor(attributes.sectionColor)
                        textViewTableHeadline.gravity = Gravity.CENTER_HORIZONTAL
                    } else {
                        constraintLayoutRoot.setBackgroundColor(
                            ResourcesCompat.getColor(itemView.resources, R.color.transparent, null))
                        // The headline colour is not reset here because it was already set to
                        // titleColor before this check runs.
                        textViewTableHeadline.gravity = Gravity.LEFT
                    }
                }

                R.layout.item_table_layout_01 -> {
                    when {
                        // A headline "Team A\nTeam B" splits at the first newline into "Team A"
                        // and "Team B". Any later newlines stay in the second part. "Team A\n"
                        // leaves the second part empty, so setText hides it.
                        item.headline.contains("\n") -> {
                            setText(textViewTableLayout01Team01, item.headline.substringBefore("\n"))
                            setText(textViewTableLayout01Team02, item.headline.substringAfter("\n"))
                        }
                        else -> {
                            setText(textViewTableLayout01Team01, item.headline)
                            // Hiding Team02 here stops a recycled row from showing a previous
                            // item's second team.
                            setViewGone(textViewTableLayout01Team02)
                        }
                    }
                    // The subtitle goes through getLocalDateStyle with the row's context before
                    // display. An empty result hides the view.
                    setText(textViewTableLayout01Sub, getLocalDateStyle(item.subTitle, context))
                    setText(textViewTableLayout01Text, item.text)
                }

                R.layout.item_table_layout_02 -> {
                    when {
                        // A headline of "Home|Away" gives "Home" and "Away". With no "|",
                        // HeadlineAddition is hidden, so a recycled row does not keep it.
                        item.headline.contains("|") -> {
                            setText(textViewTableLayout02Headline, item.headline.substringBefore("|"))
                            // substringAfter splits at the first "|" only, so "Home|Away|X" gives
                            // "Away|X" as the addition.
                            setText(textViewTableLayout02HeadlineAddition, item.headline.substringAfter("|"))
                        }
                        else -> {
                            setText(textViewTableLayout02Headline, item.headline)
                            setViewGone(textViewTableLayout02HeadlineAddition)
                        }
                    }
                    setText(textViewTableLayout02Sub, getLocalDateStyle(item.subTitle, context))
                    setText(textViewTableLayout02Text, item.text)
                }

                R.layout.item_table_layout_03 -> {
                    // Layout 03 shows all three fields unchanged, with no date formatting or
                    // headline splitting.
                    setText(textViewTableLayout03Headline, item.headline)
                    setText(textViewTableLayout03Sub, item.subTitle)
                    setText(textViewTableLayout03Text, item.text)
                }
            }

            // Image
            when (itemResource) {
                R.layout.item_table_complex -> {
                    when {
                        item.image.isNotEmpty() -> {
                            setViewVisible(imageViewTable)
                            // The realm is read from the default shared preferences on every bind,
                            // with "" when the key is missing. replaceUrl then rewrites the image
                            // URL with it before loading.
                            val realm = PreferenceManager.getDefaultSharedPreferences(itemView.context).getString("realm", "")
                            Picasso.get().load(replaceUrl(realm ,item.image)).into(imageViewTable, object : com.squareup.picasso.Callback {
                                override fun onSuccess() {}
                                override fun onError(e: Exception?) {
                                    // A failed load keeps the view visible and shows the nothumbs
                                    // drawable.
                                    imageViewTable.setImageResource(R.drawable.nothumbs)
                                }
                            })
                        }
                        else -> setViewGone(imageViewTable)
                    }
                }

                R.layout.item_table_layout_01 -> {
                    val url1: String
                    val url2: String
                    when {
                        // Both team images come from one "url1|url2" string. Without "|", both
                        // URLs are empty, and even "a|" leaves url2 empty. Picasso rejects an empty
                        // path, so an empty URL is passed as null, which clears the image.
                        item.image.contains("|") -> {
                            url1 = item.image.substringBefore("|")
                            url2 = item.image.substringAfter("|")
                        }
                        else -> {
                            url1 = ""
                            url2 = ""
                        }
                    }
                    // If a team URL is set but fails to load, the nothumbs drawable is shown
                    // instead.
                    Picasso.get().load(url1.ifEmpty { null }).error(R.drawable.nothumbs).into(imageViewTableLayout01Team01)
                    Picasso.get().load(url2.ifEmpty { null }).error(R.drawable.nothumbs).into(imageViewTableLayout01Team02)
                }

                R.layout.item_table_layout_03 -> {
                    when {
                        item.image.isNotEmpty() -> {
                            setViewVisible(imageViewTableLayout03Head)
                            // The load runs in a posted runnable, so the transformation is built
                            // from this view after the pending layout pass, not during bind.
                            imageViewTableLayout03Head.post {
                                Picasso.get().load(item.image)
                                    .transform(ImageTransformation.getTransformation(imageViewTableLayout03Head))
                                    .into(imageViewTableLayout03Head, object : com.squareup.picasso.Callback {
                                        override fun onSuccess() {}
                                        override fun onError(e: Exception?) {
                                            // Unlike the other layouts, a failed head image hides
                                            // the view instead of showing a fallback drawable.
                                            setViewGone(imageViewTableLayout03Head)
                                        }
                                    })
                            }
                        }
                        else -> setViewGone(imageViewTableLayout03Head)
                    }
                }

                R.layout.item_table_image -> {
                    // Only section rows in the image layout show a headline above the image. Other
                    // rows hide the text view and clear the background.
                    if (item.style.toLowerCase() == "SectionHeadline".toLowerCase()) {
                        constraintLayoutRootImageOnly.setBackgroundColor(attributes.backgroundColor)

                        textViewImageOnly.visibility = View.VISIBLE
                        textViewImageOnly.setTextColor(attributes.sectionColor)
                        // setText runs after the view is made visible, so an empty headline hides
                        // it again.
                        setText(textViewImageOnly, item.headline)
                        textViewImageOnly.gravity = Gravity.CENTER_HORIZONTAL
                    } else {
                        constraintLayoutRootImageOnly.setBackgroundColor(
                            ResourcesCompat.getColor(itemView.resources, R.color.transparent, null))
                        textViewImageOnly.visibility = View.GONE
                    }

                    when {
                        item.image.isNotEmpty() -> {
                            setViewVisible(imageViewTableSingle)
                            // The image is loaded from item.image as is, without the realm
                            // rewrite.
                            Picasso.get().load(item.image).into(imageViewTableSingle, object : com.squareup.picasso.Callback {
                                override fun onSuccess() {}
                                override fun onError(e: Exception?) {
                                    imageViewTableSingle.setImageResource(R.drawable.nothumbs)
                                }
                            })
                        }
                        else -> setViewGone(imageViewTableSingle)
                    }
                }
            }

            // Indicator
            when (itemResource) {
                // The complex layout shows an indicator based on the item. The image layout always
                // hides its own.
                R.layout.item_table_complex -> setIndicator(item, imageViewOpenIndicator, attributes)
                R.layout.item_table_image -> imageViewImageIndicator.visibility = View.GONE
            }

            // A new listener replaces the old one on each bind. It passes the item captured now
            // and the holder's layoutPosition when tapped.
            setOnClickListener { listener(item, layoutPosition) }
        }

        // The indicator is hidden when tapAction is null or empty. Otherwise disclosureIcon,
        // compared without case, picks the icon: "DetailButton" shows an info icon and
        // "DisclosureIndicator" shows a chevron. Any other value hides the indicator.
        private fun setIndicator(item: Model.RemoteContentItemListItem, imageView: ImageView, attributes: Attributes) {
            when {
                item.tapAction.isNullOrEmpty() -> setViewGone(imageView)
                else -> {
                    setViewVisible(imageView)
                    when (item.disclosureIcon.toLowerCase()) {
                        "DetailButton".toLowerCase() -> {
                            imageView.setImageResource(R.drawable.ic_info_outline_black_24dp)
                            // SRC_IN keeps the icon's shape and fills it with indicatorColor.
                            imageView.setColorFilter(attributes.indicatorColor, PorterDuff.Mode.SRC_IN)
                        }
                        "DisclosureIndicator".toLowerCase() -> {
                            imageView.setImageResource(R.drawable.ic_chevron_right_black_24dp)
                            imageView.setColorFilter(attributes.indicatorColor, PorterDuff.Mode.SRC_IN)
                        }
                        else -> {
                            setViewGone(imageView)
                        }
                    }
                }
            }
        }

        // An empty string hides the view. Any other text makes it visible and sets it, so
        // visibility follows the current item on every bind. Only textViewTableHeadline has its
        // newlines removed, so "Top\nNews" shows as "TopNews". Split headlines in other views keep
        // theirs.
        private fun setText(view: TextView, text: String) {
            when {
                text.isEmpty() -> setViewGone(view)
                else -> {
                    setViewVisible(view)
                    view.text = when (view.id) {
                        R.id.textViewTableHeadline -> text.replace("\n", "")
                        else -> text
                    }
                }
            }
        }
    }
}
